/*
 * Shows a list of entries, lets the user add one, edit one in a dialog and search them by date
 * range with optional company and user filters. User input is read from the binding and passed to
 * DziennikViewModel calls; results come back through LiveData observers that fill the list adapter
 * or the two filter spinners, or show toasts. The spinner observers refill the parallel id and
 * name lists, which search() later reads by spinner position. Everything that touches the binding
 * has to run between onCreateView and onDestroyView.
 */
package pl.evtatro.mobile.ui.dziennik

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.Calendar

import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.databinding.FragmentDziennikBinding
import pl.evtatro.mobile.util.NetworkResult

class DziennikFragment : Fragment() {

    private var _binding: FragmentDziennikBinding? = null
    /**
     * Throws if read outside the view lifecycle, because _binding is null before onCreateView and
     * after onDestroyView.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: DziennikViewModel
    private lateinit var sessionManager: SessionManager
    private lateinit var adapter: DziennikAdapter

    /**
     * Parallel lists: the spinner position indexes both, and a null id at index 0 means no filter.
     */
    private val companyIds = mutableListOf<Int?>()
    private val companyNames = mutableListOf<String>()
    private val userIds = mutableListOf<Int?>()
    private val userNames = mutableListOf<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDziennikBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireContext())
        // The ViewModel is scoped to this fragment, so its LiveData outlives a view rebuild, and
        // the observers below are tied to viewLifecycleOwner rather than the fragment.
        viewModel = ViewModelProvider(this, DziennikViewModelFactory(sessionManager)).get(DziennikViewModel::class.java)

        // The same flag is passed to the adapter as canManage and is one of the two conditions
        // that reveal the filters.
        val canEdit = sessionManager.canManageUsers()
        val currentUserId = sessionManager.getUserId()
        // Edit opens a local dialog; delete goes straight to the ViewModel with no confirmation
        // step here.
        adapter = DziennikAdapter(
            currentUserId = currentUserId,
            canManage = canEdit,
            onEdit = { entry -> showEditDialog(entry) },
            onDelete = { id -> viewModel.deleteEntry(id) }
        )
        binding.rvDziennik.layoutManager = LinearLayoutManager(context)
        binding.rvDziennik.adapter = adapter

        // Domyślna data dzisiejsza - nowy wpis
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so January (0) becomes 01, and day 7 pads to 07, giving
        // the yyyy-MM-dd shape that the pickers also write.
        val todayStr = String.format(
            "%04d-%02d-%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        binding.etDate.setText(todayStr)
        binding.etDate.setOnClickListener { showDatePicker(binding.etDate) }
        binding.etReceivedTime.setOnClickListener { showTimePicker(binding.etReceivedTime) }
        binding.etForwardedTime.setOnClickListener { showTimePicker(binding.etForwardedTime) }
        binding.btnAdd.setOnClickListener { addEntry() }

        // Domyślna data dzisiejsza - wyszukiwarka (Od i Do)
        binding.etDateFrom.setText(todayStr)
        binding.etDateTo.setText(todayStr)
        binding.etDateFrom.setOnClickListener { showDatePicker(binding.etDateFrom) }
        binding.etDateTo.setOnClickListener { showDatePicker(binding.etDateTo) }
        binding.btnSearch.setOnClickListener { search() }

        // Filtry admina
        if (canEdit || sessionManager.canSeeAll()) {
            binding.layoutFilters.visibility = View.VISIBLE
            viewModel.loadCompanies()
            viewModel.loadUsers()
        }

        viewModel.companies.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                companyIds.clear(); companyNames.clear()
                // Adding the null entry first keeps ids and names the same length and lets
                // position 0 mean no filter; for example, with companies 5 and 9 the lists become
                // [null, 5, 9].
                companyIds.add(null); companyNames.add("Wszystkie jednostki")
                result.data.forEach { companyIds.add(it.id); companyNames.add(it.name) }
                val spinnerAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, companyNames)
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                binding.spinnerCompany.adapter = spinnerAdapter
            }
        }

        viewModel.users.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                userIds.clear(); userNames.clear()
                userIds.add(null); userNames.add("Wszyscy użytkownicy")
                result.data.forEach { userIds.add(it.id); userNames.add(it.fullName) }
                val spinnerAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, userNames)
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                binding.spinnerUser.adapter = spinnerAdapter
            }
        }

        // The progress bar is hidden first and shown again only for Loading, so it ends up hidden
        // after Success or Error.
        viewModel.entries.observe(viewLifecycleOwner) { result ->
            binding.progressBar.visibility = View.GONE
            when (result) {
                is NetworkResult.Success -> adapter.submitList(result.data)
                is NetworkResult.Error -> Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                is NetworkResult.Loading -> binding.progressBar.visibility = View.VISIBLE
            }
        }

        // On success, only the time and text fields are cleared; the date is kept so the next
        // entry can go on the same day.
        viewModel.addResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is NetworkResult.Success -> {
                    Toast.makeText(context, "Wpis dodany", Toast.LENGTH_SHORT).show()
                    binding.etReceivedTime.text?.clear()
                    binding.etReceivedInfo.text?.clear()
                    binding.etForwardedTime.text?.clear()
                    binding.etForwardedInfo.text?.clear()
                }
                is NetworkResult.Error -> Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                is NetworkResult.Loading -> {}
            }
        }

        viewModel.editResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is NetworkResult.Success -> Toast.makeText(context, "Wpis zaktualizowany", Toast.LENGTH_SHORT).show()
                is NetworkResult.Error -> Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                else -> {}
            }
        }

        // The first search runs with today in both date fields; the spinners may not be filled
        // yet, and the bounds check in search() then turns their positions into null ids.
        search()
    }

    private fun addEntry() {
        // An empty date returns with no message, while the required time and text show a toast.
        // The forwarded fields are optional and go to the ViewModel as null when blank.
        val date = binding.etDate.text.toString().ifEmpty { null } ?: return
        val receivedTime = binding.etReceivedTime.text.toString().ifEmpty { null } ?: run {
            Toast.makeText(context, "Wypełnij godzinę przyjęcia i treść", Toast.LENGTH_SHORT).show(); return
        }
        val receivedInfo = binding.etReceivedInfo.text.toString().ifEmpty { null } ?: run {
            Toast.makeText(context, "Wypełnij godzinę przyjęcia i treść", Toast.LENGTH_SHORT).show(); return
        }
        viewModel.addEntry(
            date, receivedTime, receivedInfo,
            binding.etForwardedTime.text.toString().ifEmpty { null },
            binding.etForwardedInfo.text.toString().ifEmpty { null }
        )
    }

    private fun search() {
        // -1 marks the filter as unused. selectedItemPosition is also -1 when the spinner has no
        // adapter, and the range check covers both cases.
        val companyPos = if (binding.layoutFilters.visibility == View.VISIBLE) binding.spinnerCompany.selectedItemPosition else -1
        // For example, with companyIds [null, 5, 9], position 2 gives 9 and position 0 gives null.
        val companyId = if (companyPos >= 0 && companyPos < companyIds.size) companyIds[companyPos] else null

        val userPos = if (binding.layoutFilters.visibility == View.VISIBLE) binding.spinnerUser.selectedItemPosition else -1
        val userId = if (userPos >= 0 && userPos < userIds.size) userIds[userPos] else null

        val dateFrom = binding.etDateFrom.text?.toString()?.ifEmpty { null }
        val dateTo = binding.etDateTo.text?.toString()?.ifEmpty { null }

        // Shown right away; the entries observer hides it when a result arrives.
        binding.progressBar.visibility = View.VISIBLE
        viewModel.search(companyId, userId, dateFrom, dateTo)
    }

    private fun showEditDialog(entry: pl.evtatro.mobile.data.model.DziennikEntryDto) {
        val ctx = requireContext()
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // These padding values are raw pixels, not dp.
            setPadding(48, 24, 48, 8)
        }

        // readOnlyTap makes the field non-focusable, so a tap reaches the click listener and opens
        // a picker instead of the keyboard.
        fun makeInput(hint: String, value: String? = null, readOnlyTap: Boolean = false): android.widget.EditText {
            return android.widget.EditText(ctx).apply {
                this.hint = hint
                if (value != null) setText(value)
                if (readOnlyTap) { isFocusable = false; }
            }
        }

        // The dialog fields start with the entry's current values and use the same pickers as the
        // add form.
        val etDate = makeInput("Data (YYYY-MM-DD)", entry.date, true)
        etDate.setOnClickListener { showDatePicker(etDate) }

        val etRT = makeInput("Godz. przyjęcia", entry.receivedTime, true)
        etRT.setOnClickListener { showTimePicker(etRT) }

        val etRI = makeInput("Treść przyjętej informacji", entry.receivedInfo)

        val etFT = makeInput("Godz. przekazania", entry.forwardedTime, true)
        etFT.setOnClickListener { showTimePicker(etFT) }

        val etFI = makeInput("Treść przekazanej informacji", entry.forwardedInfo)

        layout.addView(etDate)
        layout.addView(etRT)
        layout.addView(etRI)
        layout.addView(etFT)
        layout.addView(etFI)

        // The date, received time and received text are sent as typed even when blank; only the
        // two forwarded fields turn blank into null.
        AlertDialog.Builder(ctx)
            .setTitle("Edytuj wpis")
            .setView(layout)
            .setPositiveButton("Zapisz") { _, _ ->
                viewModel.editEntry(
                    entry.id,
                    etDate.text.toString(),
                    etRT.text.toString(),
                    etRI.text.toString(),
                    etFT.text.toString().ifEmpty { null },
                    etFI.text.toString().ifEmpty { null }
                )
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    /**
     * The picker always opens on today's date, not on the date already in the target field.
     */
    private fun showDatePicker(target: android.widget.EditText) {
        val c = Calendar.getInstance()
        // The picker month is zero-based too, hence m + 1 when writing yyyy-MM-dd.
        DatePickerDialog(requireContext(), { _, y, m, d ->
            target.setText(String.format("%04d-%02d-%02d", y, m + 1, d))
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun showTimePicker(target: android.widget.EditText) {
        val c = Calendar.getInstance()
        // Uses the 24-hour clock, and the format pads both parts, so hour 9 and minute 5 become
        // 09:05.
        TimePickerDialog(requireContext(), { _, h, min ->
            target.setText(String.format("%02d:%02d", h, min))
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show()
    }

    /**
     * Dropping the binding here lets the destroyed view hierarchy be released while the fragment
     * itself stays alive.
     */
    override fun onDestroyView() { _binding = null; super.onDestroyView() }
}
