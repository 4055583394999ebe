/*
 * Shows journal entries as RecyclerView rows, reformatting the date and hiding optional fields
 * that are empty. A row gets an edit button when the entry belongs to the current user or when
 * canManage is set, and a delete button only when canManage is set. Delete asks for confirmation
 * before calling onDelete with the entry id. Lists arrive through ListAdapter, and DiffCallback
 * matches rows by id and compares whole entries to decide which rows need rebinding.
 */
package pl.evtatro.mobile.ui.dziennik

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.evtatro.mobile.data.model.DziennikEntryDto
import pl.evtatro.mobile.databinding.ItemDziennikBinding

class DziennikAdapter(
    private val currentUserId: Int,
    private val canManage: Boolean,
    private val onEdit: (DziennikEntryDto) -> Unit,
    private val onDelete: (Int) -> Unit
) : ListAdapter<DziennikEntryDto, DziennikAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemDziennikBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemDziennikBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(entry: DziennikEntryDto) {
            binding.tvName.text = entry.userName
            binding.tvCompany.text = entry.companyName

            // Date
            try {
                // The dash-separated parts are reversed, so "a-b-c" shows as "c.b.a". Fewer than
                // three parts throws an index exception, and the catch below then shows the raw
                // string.
                val parts = entry.date.split("-")
                binding.tvDate.text = "${parts[2]}.${parts[1]}.${parts[0]}"
            } catch (_: Exception) {
                binding.tvDate.text = entry.date
            }

            binding.tvReceivedTime.text = "↓ ${entry.receivedTime}"
            // Visibility is set in both branches because rows are recycled: a row that last showed
            // a forwarded time would keep it otherwise.
            if (entry.forwardedTime.isNotEmpty()) {
                binding.tvForwardedTime.visibility = View.VISIBLE
                binding.tvForwardedTime.text = "↑ ${entry.forwardedTime}"
            } else {
                binding.tvForwardedTime.visibility = View.GONE
            }

            binding.tvReceivedInfo.text = entry.receivedInfo
            if (entry.forwardedInfo.isNotEmpty()) {
                binding.tvForwardedInfo.visibility = View.VISIBLE
                binding.tvForwardedInfo.text = "→ ${entry.forwardedInfo}"
            } else {
                binding.tvForwardedInfo.visibility = View.GONE
            }

            // Show edit/delete actions
            val canEdit = entry.userId == currentUserId || canManage
            if (canEdit) {
                binding.btnEdit.visibility = View.VISIBLE
                binding.btnEdit.setOnClickListener { onEdit(entry) }
            } else {
                binding.btnEdit.visibility = View.GONE
            }

            if (canManage) {
                binding.btnDelete.visibility = View.VISIBLE
                binding.btnDelete.setOnClickListener {
                    AlertDialog.Builder(binding.root.context)
                        .setTitle("Potwierdzenie")
                        .setMessage("Czy na pewno chcesz usunąć ten wpis?")
                        .setPositiveButton("Usuń") { _, _ -> onDelete(entry.id) }
                        .setNegativeButton("Anuluj", null)
                        .show()
                }
            } else {
                binding.btnDelete.visibility = View.GONE
            }

            // canManage implies canEdit, so this condition equals canEdit alone.
            binding.llActions.visibility = if (canEdit || canManage)
                View.VISIBLE else View.GONE
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<DziennikEntryDto>() {
        override fun areItemsTheSame(
            oldItem: DziennikEntryDto,
            newItem: DziennikEntryDto
        ) = oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: DziennikEntryDto,
            newItem: DziennikEntryDto
        ) = oldItem == newItem
    }
}
