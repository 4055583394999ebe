/*
 * Shows the user list split into collapsible sections by role and by function, and, for sessions
 * that may manage users, a collapsible list of organisational units with add, rename and delete
 * controls. Setup happens in onViewCreated, and users then arrive through the view model's
 * LiveData. Each successful result is stored in allUsers and split by filterUsers, and
 * updateToggleText redraws the section headers. The unit rows are redrawn at the same time, so
 * their per-unit user counts stay current. The expand flags are fields of the fragment rather than
 * of the view, and the click listeners and updateToggleText all read and write them.
 */
package pl.evtatro.mobile.ui.users

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.button.MaterialButton
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.model.CompanyDto
import pl.evtatro.mobile.data.model.UserDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.databinding.FragmentUsersBinding
import pl.evtatro.mobile.util.NetworkResult

class UsersFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter below throws if it is
     * read outside that window.
     */
    private var _binding: FragmentUsersBinding? = null
    private val binding get() = _binding!!

    private lateinit var viewModel: UsersViewModel
    private lateinit var adapterAdmins: UsersAdapter
    private lateinit var adapterDyrektorzy: UsersAdapter
    private lateinit var adapterNadlesniczowie: UsersAdapter
    private lateinit var adapterKoordynatorzy: UsersAdapter
    private lateinit var adapterDyzurni: UsersAdapter
    private lateinit var adapterPatrolujacy: UsersAdapter
    private lateinit var adapterPiloci: UsersAdapter
    /**
     * The last successful user list, or empty until one arrives. filterUsers, updateToggleText and
     * the user counts in renderCompanies all read it.
     */
    private var allUsers: List<UserDto> = emptyList()
    /**
     * Every section starts collapsed. Because these flags sit on the fragment, not the view, they
     * keep their values when the view is rebuilt.
     */
    private var adminsExpanded = false
    private var dyrektorzyExpanded = false
    private var nadlesniczowieExpanded = false
    private var koordynatorzyExpanded = false
    private var dyzurniExpanded = false
    private var patrolujacyExpanded = false
    private var pilociExpanded = false
    private var companiesExpanded = false
    /**
     * Units marked as coordinators, in the same order as the parent picker. The picker's position
     * 0 is a placeholder, so picker position n maps to index n - 1 here.
     */
    private val rdlpListForAdd = mutableListOf<CompanyDto>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUsersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The session is needed both by the view model factory and by the permission check further
        // down.
        val session = SessionManager(requireContext())
        val factory = UsersViewModelFactory(session)
        // The view model is scoped to the fragment, so it outlives view recreation along with the
        // expand flags.
        viewModel = ViewModelProvider(this, factory)[UsersViewModel::class.java]

        // Editing opens the edit destination with the user's id under "userId". The add button
        // opens the same destination without that argument.
        val onEdit: (UserDto) -> Unit = { user ->
            val bundle = Bundle().apply { putInt("userId", user.id) }
            findNavController().navigate(R.id.nav_user_edit, bundle)
        }
        // The delete goes straight to the view model by id, with no confirmation step here.
        val onDelete: (UserDto) -> Unit = { user -> viewModel.deleteUser(user.id) }

        // All seven adapters share the same two callbacks, so edit and delete behave the same in
        // every section.
        adapterAdmins = UsersAdapter(onEdit, onDelete)
        adapterDyrektorzy = UsersAdapter(onEdit, onDelete)
        adapterNadlesniczowie = UsersAdapter(onEdit, onDelete)
        adapterKoordynatorzy = UsersAdapter(onEdit, onDelete)
        adapterDyzurni = UsersAdapter(onEdit, onDelete)
        adapterPatrolujacy = UsersAdapter(onEdit, onDelete)
        adapterPiloci = UsersAdapter(onEdit, onDelete)

        binding.rvAdmins.layoutManager = LinearLayoutManager(context)
        binding.rvAdmins.adapter = adapterAdmins
        // With nested scrolling off, the list leaves scrolling to its parent instead of scrolling
        // on its own.
        binding.rvAdmins.isNestedScrollingEnabled = false
        // The expand flags outlive the view (e.g. a return from the editor), so the new lists
        // open or stay hidden as their headers' arrows say.
        binding.rvAdmins.visibility = if (adminsExpanded) View.VISIBLE else View.GONE

        binding.rvDyrektorzy.layoutManager = LinearLayoutManager(context)
        binding.rvDyrektorzy.adapter = adapterDyrektorzy
        binding.rvDyrektorzy.isNestedScrollingEnabled = false
        binding.rvDyrektorzy.visibility = if (dyrektorzyExpanded) View.VISIBLE else View.GONE

        binding.rvNadlesniczowie.layoutManager = LinearLayoutManager(context)
        binding.rvNadlesniczowie.adapter = adapterNadlesniczowie
        binding.rvNadlesniczowie.isNestedScrollingEnabled = false
        binding.rvNadlesniczowie.visibility = if (nadlesniczowieExpanded) View.VISIBLE else View.GONE

        binding.rvKoordynatorzy.layoutManager = LinearLayoutManager(context)
        binding.rvKoordynatorzy.adapter = adapterKoordynatorzy
        binding.rvKoordynatorzy.isNestedScrollingEnabled = false
        binding.rvKoordynatorzy.visibility = if (koordynatorzyExpanded) View.VISIBLE else View.GONE

        binding.rvDyzurni.layoutManager = LinearLayoutManager(context)
        binding.rvDyzurni.adapter = adapterDyzurni
        binding.rvDyzurni.isNestedScrollingEnabled = false
        binding.rvDyzurni.visibility = if (dyzurniExpanded) View.VISIBLE else View.GONE

        binding.rvPatrolujacy.layoutManager = LinearLayoutManager(context)
        binding.rvPatrolujacy.adapter = adapterPatrolujacy
        binding.rvPatrolujacy.isNestedScrollingEnabled = false
        binding.rvPatrolujacy.visibility = if (patrolujacyExpanded) View.VISIBLE else View.GONE

        binding.rvPiloci.layoutManager = LinearLayoutManager(context)
        binding.rvPiloci.adapter = adapterPiloci
        binding.rvPiloci.isNestedScrollingEnabled = false
        binding.rvPiloci.visibility = if (pilociExpanded) View.VISIBLE else View.GONE

        // Each toggle flips its flag and sets its list's visibility. It then calls
        // updateToggleText, which redraws every header, including this header's arrow.
        binding.btnToggleAdmins.setOnClickListener {
            adminsExpanded = !adminsExpanded
            binding.rvAdmins.visibility = if (adminsExpanded) View.VISIBLE else View.GONE
            updateToggleText()
        }

        binding.btnToggleDyrektorzy.setOnClickListener {
            dyrektorzyExpanded = !dyrektorzyExpanded
            binding.rvDyrektorzy.visibility = if (dyrektorzyExpanded) View.VISIBLE else View.GONE
            updateToggleText()
        }

        binding.btnToggleNadlesniczowie.setOnClickListener {
            nadlesniczowieExpanded = !nadlesniczowieExpanded
            binding.rvNadlesniczowie.visibility = if (nadlesniczowieExpanded) View.VISIBLE else View.GONE
            updateToggleText()
        }

        binding.btnToggleKoordynatorzy.setOnClickListener {
            koordynatorzyExpanded = !koordynatorzyExpanded
            binding.rvKoordynatorzy.visibility = if (koordynatorzyExpanded) View.VISIBLE else View.GONE
            updateToggleText()
        }

        binding.btnToggleDyzurni.setOnClickListener {
            dyzurniExpanded = !dyzurniExpanded
            binding.rvDyzurni.visibility = if (dyzurniExpanded) View.VISIBLE else View.GONE
            updateToggleText()
        }

        binding.btnTogglePatrolujacy.setOnClickListener {
            patrolujacyExpanded = !patrolujacyExpanded
            binding.rvPatrolujacy.visibility = if (patrolujacyExpanded) View.VISIBLE else View.GONE
            updateToggleText()
        }

        binding.btnTogglePiloci.setOnClickListener {
            pilociExpanded = !pilociExpanded
            binding.rvPiloci.visibility = if (pilociExpanded) View.VISIBLE else View.GONE
            updateToggleText()
        }

        binding.btnAddUser.setOnClickListener {
            findNavController().navigate(R.id.nav_user_edit)
        }

        // When this check fails, setupCompaniesSection never runs, so no unit observers are
        // registered here and the unit section stays in its layout default.
        if (session.canManageUsers()) {
            binding.companiesSection.visibility = View.VISIBLE
            setupCompaniesSection()
        }

        // The progress bar is hidden first and shown again only in the Loading branch, so it is
        // hidden after both Success and Error.
        viewModel.users.observe(viewLifecycleOwner) { result ->
            binding.progressBar.visibility = View.GONE
            when (result) {
                is NetworkResult.Success -> {
                    allUsers = result.data
                    filterUsers()
                    // The users and units load separately. If the units were drawn while allUsers
                    // was still empty, every count read 0, so they are redrawn here with the real
                    // counts.
                    val companiesResult = viewModel.companies.value
                    if (companiesResult is NetworkResult.Success) {
                        renderCompanies(companiesResult.data)
                    }
                }
                is NetworkResult.Error ->
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                is NetworkResult.Loading ->
                    binding.progressBar.visibility = View.VISIBLE
            }
        }

        // The observer is registered before this call, so no result from this load is missed.
        viewModel.loadUsers()
    }

    private fun setupCompaniesSection() {
        val session = SessionManager(requireContext())
        // Captured by the listeners below, so the admin check is made once, when the section is
        // set up.
        val isAdmin = session.getUserRole() == "admin"

        binding.btnToggleCompanies.setOnClickListener {
            companiesExpanded = !companiesExpanded
            binding.companiesContent.visibility = if (companiesExpanded) View.VISIBLE else View.GONE
            binding.btnToggleCompanies.text = if (companiesExpanded) "▼ Jednostki" else "▶ Jednostki"
        }
        // The initial state follows a flag that may have survived a rebuilt view, matching the
        // header text to it.
        binding.companiesContent.visibility = if (companiesExpanded) View.VISIBLE else View.GONE
        binding.btnToggleCompanies.text = if (companiesExpanded) "▼ Jednostki" else "▶ Jednostki"

        // Company type spinner: admin can pick RDLP or Nadleśnictwo; others only Nadleśnictwo
        val typeOptions = if (isAdmin) arrayOf("Nadleśnictwo", "RDLP") else arrayOf("Nadleśnictwo")
        // "Nadleśnictwo" is at index 0, so the default selection is a unit that needs a parent.
        binding.spinnerCompanyType.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_spinner_item, typeOptions
        ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        // Show parent RDLP picker only when Nadleśnictwo is selected
        binding.spinnerCompanyType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // The position indexes typeOptions directly, because the adapter was built from
                // that array.
                val isTypeRdlp = typeOptions[pos] == "RDLP"
                binding.layoutRdlpParent.visibility = if (isTypeRdlp) View.GONE else View.VISIBLE
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Non-admins: hide type spinner and RDLP picker — always Nadleśnictwo
        if (!isAdmin) {
            // This hides the spinner's enclosing view, not only the spinner, whenever that parent
            // is a View.
            binding.spinnerCompanyType.parent?.also { (it as? View)?.visibility = View.GONE }
            binding.layoutRdlpParent.visibility = View.GONE
        }

        binding.btnAddCompany.setOnClickListener {
            // A null or whitespace-only name trims to empty and is rejected before anything is
            // sent.
            val name = binding.etNewCompanyName.text?.toString()?.trim() ?: ""
            if (name.isEmpty()) {
                Toast.makeText(context, "Podaj nazwę jednostki", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The getOrNull guards against a position outside typeOptions, such as no selection at
            // -1, which then counts as not RDLP. Non-admins can never create an RDLP.
            val isRdlp = isAdmin && typeOptions.getOrNull(binding.spinnerCompanyType.selectedItemPosition) == "RDLP"
            // Worked example: with the picker showing ["— wybierz —", "A", "B"], selecting
            // position 2 gives rdlpListForAdd[1], which is B, so B's id is used. Position 0 is the
            // placeholder, and -1 means no selection; both stop with a toast.
            val parentRdlpId: Int? = when {
                isRdlp        -> null
                !isAdmin      -> session.getCompanyId()  // the user's own company
                else -> {
                    val sel = binding.spinnerRdlpParent.selectedItemPosition
                    if (sel <= 0) {
                        Toast.makeText(context, "Wybierz RDLP nadrzędną", Toast.LENGTH_SHORT).show(); return@setOnClickListener
                    }
                    rdlpListForAdd.getOrNull(sel - 1)?.id
                }
            }
            viewModel.addCompany(name, isRdlp, parentRdlpId)
            // The field is cleared as soon as the request is dispatched, before the outcome is
            // known. Failures arrive later through companyResult.
            binding.etNewCompanyName.text?.clear()
        }

        // Each successful load redraws the rows, rebuilds the coordinator list and gives the
        // parent picker a fresh adapter, so the picker and rdlpListForAdd stay in the same order.
        viewModel.companies.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                renderCompanies(result.data)
                rdlpListForAdd.apply {
                    clear()
                    // Only units flagged isCoordinator can be chosen as a parent.
                    addAll(result.data.filter { it.isCoordinator })
                }
                val rdlpNames = listOf("— wybierz —") + rdlpListForAdd.map { it.name }
                binding.spinnerRdlpParent.adapter = ArrayAdapter(
                    requireContext(), android.R.layout.simple_spinner_item, rdlpNames
                ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
            } else if (result is NetworkResult.Error) {
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            }
        }

        // Only failures of add, edit or delete are shown here. Nothing is shown on success.
        viewModel.companyResult.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Error) {
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            }
        }

        viewModel.loadCompanies()
    }

    private fun renderCompanies(companies: List<CompanyDto>) {
        // The container is emptied first because every call rebuilds all rows from scratch.
        binding.companiesList.removeAllViews()
        // Worked example: users with companyId values [3, 3, null] give {3: 2, null: 1}. Unit 3
        // then shows "(2)", and a unit missing from the map shows 0.
        val countByCompanyId: Map<Int?, Int> = allUsers.groupBy { it.companyId }.mapValues { it.value.size }

        companies.forEach { company ->
            val userCount = countByCompanyId[company.id] ?: 0

            val row = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                // These padding values are raw pixels, while the button sizes below go through
                // getDp.
                setPadding(0, 8, 0, 8)
                gravity = android.view.Gravity.CENTER_VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            val tvName = TextView(requireContext()).apply {
                text = "${company.name} ($userCount)"
                setTextColor(resources.getColor(R.color.on_surface, null))
                textSize = 14f
                // A zero width with weight 1 lets the name take the leftover space, which pushes
                // both buttons to the row's end.
                layoutParams = LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
                )
            }
            row.addView(tvName)

            val btnEdit = MaterialButton(
                requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle
            ).apply {
                text = "Edytuj"
                textSize = 11f
                isAllCaps = false
                // Both minimums are lowered: minimumHeight is View's and minHeight is TextView's.
                // The 36 dp layout height then sets the button's size.
                minimumHeight = 0
                minHeight = getDp(36)
                setPadding(getDp(12), 0, getDp(12), 0)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, getDp(36)
                ).apply { marginEnd = getDp(8) }
                setOnClickListener { showEditCompanyDialog(company) }
            }
            row.addView(btnEdit)

            val btnRemove = MaterialButton(
                requireContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle
            ).apply {
                text = "Usuń"
                textSize = 11f
                isAllCaps = false
                minimumHeight = 0
                minHeight = getDp(36)
                setPadding(getDp(12), 0, getDp(12), 0)
                // A unit can be removed only when no loaded user belongs to it. The count comes
                // from allUsers, so before users load every unit reads 0.
                isEnabled = userCount == 0
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, getDp(36)
                )
                setOnClickListener { showDeleteCompanyDialog(company) }
            }
            row.addView(btnRemove)

            binding.companiesList.addView(row)
        }
    }

    private fun showEditCompanyDialog(company: CompanyDto) {
        val input = EditText(requireContext()).apply {
            setText(company.name)
            setPadding(48, 32, 48, 16)
        }
        AlertDialog.Builder(requireContext())
            .setTitle("Edytuj jednostkę")
            .setView(input)
            .setPositiveButton("Zapisz") { _, _ ->
                val newName = input.text.toString().trim()
                // A blank name is dropped silently, and the dialog still closes.
                if (newName.isNotEmpty()) viewModel.editCompany(company.id, newName)
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    private fun showDeleteCompanyDialog(company: CompanyDto) {
        AlertDialog.Builder(requireContext())
            .setTitle("Usuń jednostkę")
            .setMessage("Czy na pewno usunąć jednostkę \"${company.name}\"?")
            .setPositiveButton("Usuń") { _, _ -> viewModel.deleteCompany(company.id) }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    /**
     * Converts dp to pixels for this screen. For example, 36 dp at density 2.75 is 99.0, which
     * becomes 99; toInt drops any fraction.
     */
    private fun getDp(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * The role lists come from all users, and the function lists from non-admins only. A user can
     * therefore appear in two sections: a "dyrektor" whose function is "pilot" shows under
     * Dyrektorzy and under Piloci. A user matching no rule appears in no section.
     */
    private fun filterUsers() {
        val admins         = allUsers.filter { it.role == "admin" }
        val dyrektorzy     = allUsers.filter { it.role == "dyrektor" }
        val nadlesniczowie = allUsers.filter { it.role == "nadlesniczy" }

        val others = allUsers.filter { it.role != "admin" }
        val koordynatorzy = others.filter { it.function == "koordynator_pad" }
        val dyzurni       = others.filter { it.function == "dyzurny" }
        val patrolujacy   = others.filter { it.function == "patrol" }
        val piloci        = others.filter { it.function == "pilot" }

        adapterAdmins.submitList(admins)
        adapterDyrektorzy.submitList(dyrektorzy)
        adapterNadlesniczowie.submitList(nadlesniczowie)
        adapterKoordynatorzy.submitList(koordynatorzy)
        adapterDyzurni.submitList(dyzurni)
        adapterPatrolujacy.submitList(patrolujacy)
        adapterPiloci.submitList(piloci)

        // The headers are redrawn after the lists so their counts match what was just submitted.
        updateToggleText()
    }

    /**
     * The counts reuse the predicates from filterUsers, so any change to the grouping rules must
     * be made in both places.
     */
    private fun updateToggleText() {
        val adminsCount         = allUsers.count { it.role == "admin" }
        val dyrektorzyCount     = allUsers.count { it.role == "dyrektor" }
        val nadlesniczowieCount = allUsers.count { it.role == "nadlesniczy" }
        val others              = allUsers.filter { it.role != "admin" }
        val koordCount          = others.count { it.function == "koordynator_pad" }
        val dyzurniCount        = others.count { it.function == "dyzurny" }
        val patrolCount         = others.count { it.function == "patrol" }
        val pilotCount          = others.count { it.function == "pilot" }

        // A zero count hides both the header and its list, whatever the expand flag says. The flag
        // itself is left unchanged.
        if (adminsCount == 0) {
            binding.btnToggleAdmins.visibility = View.GONE
            binding.rvAdmins.visibility = View.GONE
        } else {
            binding.btnToggleAdmins.visibility = View.VISIBLE
            val arrow = if (adminsExpanded) "▼" else "▶"
            binding.btnToggleAdmins.text = "$arrow Administratorzy ($adminsCount)"
        }

        if (dyrektorzyCount == 0) {
            binding.btnToggleDyrektorzy.visibility = View.GONE
            binding.rvDyrektorzy.visibility = View.GONE
        } else {
            binding.btnToggleDyrektorzy.visibility = View.VISIBLE
            val arrow = if (dyrektorzyExpanded) "▼" else "▶"
            binding.btnToggleDyrektorzy.text = "$arrow Dyrektorzy ($dyrektorzyCount)"
        }

        if (nadlesniczowieCount == 0) {
            binding.btnToggleNadlesniczowie.visibility = View.GONE
            binding.rvNadlesniczowie.visibility = View.GONE
        } else {
            binding.btnToggleNadlesniczowie.visibility = View.VISIBLE
            val arrow = if (nadlesniczowieExpanded) "▼" else "▶"
            binding.btnToggleNadlesniczowie.text = "$arrow Nadleśniczowie ($nadlesniczowieCount)"
        }

        if (pilotCount == 0) {
            binding.btnTogglePiloci.visibility = View.GONE
            binding.rvPiloci.visibility = View.GONE
        } else {
            binding.btnTogglePiloci.visibility = View.VISIBLE
            val arrow = if (pilociExpanded) "▼" else "▶"
            binding.btnTogglePiloci.text = "$arrow Piloci ($pilotCount)"
        }

        // Unlike the sections above, these three headers are never hidden. At zero they still show
        // with "(0)".
        val arrowK = if (koordynatorzyExpanded) "▼" else "▶"
        binding.btnToggleKoordynatorzy.text = "$arrowK Koordynatorzy ($koordCount)"

        val arrowD = if (dyzurniExpanded) "▼" else "▶"
        binding.btnToggleDyzurni.text = "$arrowD Dyżurni ($dyzurniCount)"

        val arrowP = if (patrolujacyExpanded) "▼" else "▶"
        binding.btnTogglePatrolujacy.text = "$arrowP Patrolujący ($patrolCount)"
    }

    override fun onDestroyView() {
        // The reference is dropped before super.onDestroyView, so the view can be collected while
        // the fragment lives on. After this, reading binding throws.
        _binding = null
        super.onDestroyView()
    }
}
