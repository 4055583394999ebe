/*
 * Lists users in a RecyclerView through ListAdapter. When a new list is submitted, DiffCallback
 * decides which rows move and which need binding again. Edit and delete taps go back to the owner
 * only through the two callbacks.
 */
package pl.evtatro.mobile.ui.users

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.evtatro.mobile.data.model.UserDto
import pl.evtatro.mobile.databinding.ItemUserBinding

/**
 * One row per user: name, login, role (with the function for plain users) and unit. Deletion is
 * confirmed in a dialog before onDelete runs.
 */
class UsersAdapter(
    private val onEdit: (UserDto) -> Unit,
    private val onDelete: (UserDto) -> Unit
) : ListAdapter<UserDto, UsersAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemUserBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemUserBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(user: UserDto) {
            binding.tvName.text = user.fullName
            binding.tvLogin.text = user.login
            // A role missing from ROLE_LABELS is shown as its raw code.
            val role = ROLE_LABELS[user.role] ?: user.role
            // Only role "user" gets its function appended, e.g. "Użytkownik — Pilot" for function
            // "pilot"; an unmapped function shows its raw value.
            binding.tvRole.text = if (user.role == "user") "$role — ${FUNCTION_LABELS[user.function] ?: user.function}" else role
            binding.tvCompany.text = user.companyName ?: ""
            // Listeners are set again on every bind because a holder is reused for other users.
            binding.btnEdit.setOnClickListener { onEdit(user) }
            binding.btnDelete.setOnClickListener {
                AlertDialog.Builder(binding.root.context)
                    .setTitle("Potwierdzenie")
                    .setMessage("Czy na pewno chcesz usunąć użytkownika ${user.fullName}?")
                    .setPositiveButton("Usuń") { _, _ -> onDelete(user) }
                    .setNegativeButton("Anuluj", null)
                    .show()
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<UserDto>() {
        /**
         * Rows are matched by id, so an edited user keeps its row and is only bound again.
         */
        override fun areItemsTheSame(a: UserDto, b: UserDto) = a.id == b.id
        /**
         * Uses UserDto's equals, so what counts as a change is decided there.
         */
        override fun areContentsTheSame(a: UserDto, b: UserDto) = a == b
    }

    private companion object {
        val ROLE_LABELS = mapOf(
            "user" to "Użytkownik", "koordynator_pad" to "Koordynator PAD", "dyrektor" to "Dyrektor",
            "nadlesniczy" to "Nadleśniczy", "admin" to "Administrator"
        )
        val FUNCTION_LABELS = mapOf("dyzurny" to "Dyżurny", "patrol" to "Patrolujący", "pilot" to "Pilot")
    }
}
