/*
 * Runs the chat screen: a polled message list, a receiver dropdown and a send box, all backed by
 * CzatViewModel. Polling starts at the end of onViewCreated and stops in onDestroyView.
 * selectedReceiverId is the shared state: both the adapter's reply callback and the dropdown set
 * it, and sending passes it on, with null meaning everyone. The users observer fills chatUsersList
 * and the dropdown labels, and a dropdown click turns a label back into a user by rebuilding the
 * same "name (company)" string. Each message update feeds the adapter and reports the highest
 * message id as seen.
 */
package pl.evtatro.mobile.ui.czat

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.model.ChatUserDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.databinding.FragmentCzatBinding
import pl.evtatro.mobile.service.AlertService
import pl.evtatro.mobile.ui.main.MainActivity
import pl.evtatro.mobile.util.NetworkResult

class CzatFragment : Fragment() {

    private var _binding: FragmentCzatBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: CzatViewModel
    private lateinit var adapter: ChatAdapter
    private lateinit var sessionManager: SessionManager
    /**
     * Null sends to everyone; a non-null value is a user id for a private message.
     */
    private var selectedReceiverId: Int? = null
    /**
     * Excludes the current user and is the only source used to map a dropdown label back to an id.
     */
    private var chatUsersList: List<ChatUserDto> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCzatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sessionManager = SessionManager(requireContext())
        // The factory is needed because the view model is built with the session manager; it is
        // scoped to this fragment.
        viewModel = ViewModelProvider(this, CzatViewModelFactory(sessionManager))
            .get(CzatViewModel::class.java)

        // Tapping an incoming private message sets the receiver id directly and shows the sender
        // in the dropdown's label format.
        adapter = ChatAdapter(currentUserId = sessionManager.getUserId()) { userId, userName, companyName ->
            selectedReceiverId = userId
            binding.actvReceiver.setText("$userName ($companyName)")
            binding.actvReceiver.setTextColor(Color.parseColor("#A855F7"))
            // Przenieś fokus na pole wiadomości
            binding.etMessage.requestFocus()
        }
        // stackFromEnd keeps a short conversation anchored to the bottom, near the input.
        binding.rvMessages.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        binding.rvMessages.adapter = adapter

        val rdlpSuffix = if (sessionManager.getRdlpName().isNotEmpty())
            " (${sessionManager.getRdlpName()})" else ""
        // allText is both the first dropdown label and the value compared against on selection, so
        // both must be built from the same suffix.
        val allText = getString(R.string.wszyscy) + rdlpSuffix

        // Dropdown adresata
        binding.actvReceiver.apply {
            setDropDownBackgroundResource(R.drawable.bg_layer_panel)

            hint = "Do: wszyscy${rdlpSuffix}"

            // Opening the list on focus as well as on click lets the user pick without typing.
            onFocusChangeListener = android.view.View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) showDropDown()
            }
            setOnClickListener { showDropDown() }

            onItemClickListener = android.widget.AdapterView.OnItemClickListener { parent, _, position, _ ->
                val selected = parent.getItemAtPosition(position) as String
                if (selected == allText) {
                    selectedReceiverId = null
                    setText("")
                    hint = "Do: wszyscy${rdlpSuffix}"
                    setTextColor(resources.getColor(R.color.on_surface, null))
                } else {
                    // The label is matched by exact string. If two users share a name and company,
                    // the first wins; with no match, the id becomes null.
                    val user = chatUsersList.find { "${it.fullName} (${it.companyName})" == selected }
                    selectedReceiverId = user?.id
                    setTextColor(Color.parseColor("#A855F7"))
                }
                dismissDropDown()
                // Przenieś fokus na pole wiadomości
                binding.etMessage.requestFocus()
            }
        }

        binding.btnSend.setOnClickListener {
            val content = binding.etMessage.text.toString().trim()
            // A blank or whitespace-only message is ignored. The field is cleared only when
            // sendResult reports success.
            if (content.isEmpty()) return@setOnClickListener
            viewModel.sendMessage(content, selectedReceiverId)
        }

        // The message stays in the field until the server has taken it.
        viewModel.sendResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is NetworkResult.Success -> binding.etMessage.text?.clear()
                is NetworkResult.Error -> Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                is NetworkResult.Loading -> {}
            }
        }

        viewModel.messages.observe(viewLifecycleOwner) { state ->
            when (state) {
                is NetworkResult.Success -> {
                    // Only a longer list scrolls to the newest message, so a poll with nothing new
                    // leaves a reader of older messages where they are.
                    val grew = state.data.size > adapter.itemCount
                    // itemCount is read before submitList, so it still reflects the old list. For
                    // example, 20 shown and 21 received scrolls to position 20.
                    adapter.submitList(state.data)
                    if (state.data.isNotEmpty()) {
                        if (grew) binding.rvMessages.scrollToPosition(state.data.size - 1)
                        // The highest id is used rather than the last item, so the seen marker
                        // does not depend on list order.
                        val maxId = state.data.maxOf { it.id }
                        (activity as? MainActivity)?.viewModel?.markChatSeen(maxId)
                        // If AlertService has no instance, this update is skipped.
                        AlertService.getInstance()?.updateChatSeen(maxId)
                    }
                }
                is NetworkResult.Error -> { /* ciche ignorowanie błędów pollingu */ }
                is NetworkResult.Loading -> {}
            }
        }

        viewModel.users.observe(viewLifecycleOwner) { state ->
            if (state is NetworkResult.Success) {
                // The current user is filtered out so they cannot address themselves.
                chatUsersList = state.data.filter { it.id != sessionManager.getUserId() }
                // allText stays at position 0, so "everyone" is always the first choice.
                val labels = mutableListOf(allText)
                chatUsersList.forEach { labels.add("${it.fullName} (${it.companyName})") }

                // ArrayAdapter z kolorem tekstu on_surface
                val dropAdapter = object : ArrayAdapter<String>(
                    requireContext(), android.R.layout.simple_dropdown_item_1line, labels
                ) {
                    // Each dropdown row's text colour is forced to on_surface.
                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                        val v = super.getView(position, convertView, parent)
                        (v as? TextView)?.setTextColor(resources.getColor(R.color.on_surface, null))
                        return v
                    }
                }
                // The adapter is replaced on every successful users update.
                binding.actvReceiver.setAdapter(dropAdapter)
            }
        }

        // Polling starts only after all observers are attached, so the first results are not
        // missed.
        viewModel.startPolling()
    }

    override fun onDestroyView() {
        // Polling stops here, pairing each start in onViewCreated with a stop before the binding
        // is released.
        viewModel.stopPolling()
        _binding = null
        super.onDestroyView()
    }
}
