/*
 * Shows a form that creates a new user or, when the arguments carry a positive "userId", edits an
 * existing one. On view creation it builds the role choices from the session's rights. It then
 * fetches companies on an IO coroutine, narrows them to those the session may manage, and fills
 * the company spinner. For an admin it also fills an RDLP spinner whose choice re-filters the
 * company list through applyRdlpFilter. Only after the companies arrive does it call loadUserData,
 * because the company and RDLP selections are looked up in companies and rdlpList; save turns the
 * form into a create or edit request, and the saveResult observer closes the screen or shows the
 * error.
 */
package pl.evtatro.mobile.ui.users

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.CompanyDto
import pl.evtatro.mobile.data.model.UserCreateRequest
import pl.evtatro.mobile.data.model.UserEditRequest
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.databinding.FragmentUserEditBinding
import pl.evtatro.mobile.util.NetworkResult

class UserEditFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; binding throws through
     * !! if read outside that window, for example from a coroutine that finishes late.
     */
    private var _binding: FragmentUserEditBinding? = null
    private val binding get() = _binding!!

    private lateinit var viewModel: UsersViewModel
    private lateinit var sessionManager: SessionManager
    /**
     * Null means create mode; it is set in onViewCreated from the "userId" argument and decides
     * whether save builds a create or an edit request.
     */
    private var editUserId: Int? = null
    /**
     * Spinner position n in spinnerRole maps to roles[n], so roles and roleLabels must keep the
     * same length and order.
     */
    private lateinit var roles: List<String>          // values
    private lateinit var roleLabels: List<String>     // polskie etykiety
    /**
     * Mirrors the company spinner's adapter item by item; save reads
     * companies[selectedItemPosition], so this list and the adapter are always replaced together.
     */
    private val companies = mutableListOf<CompanyDto>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUserEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sessionManager = SessionManager(requireContext())
        viewModel = ViewModelProvider(
            this, UsersViewModelFactory(sessionManager)
        )[UsersViewModel::class.java]

        // Missing arguments give null and a missing key gives 0; either, or any value of 0 or
        // less, leaves editUserId null and the form in create mode.
        val userId = arguments?.getInt("userId", 0)
        editUserId = if (userId != null && userId > 0) userId else null

        // The role lists below shrink with rights: the admin branch is checked first and gets five
        // roles including "admin", elevated rights get four including "dyrektor", everyone else
        // gets three.
        val isAdmin = sessionManager.getUserRole() == "admin"
        val isDyrektor = sessionManager.hasElevatedRights()

        roles = when {
            isAdmin      -> listOf("user", "koordynator_pad", "dyrektor", "nadlesniczy", "admin")
            isDyrektor   -> listOf("user", "koordynator_pad", "dyrektor", "nadlesniczy")
            else         -> listOf("user", "koordynator_pad", "nadlesniczy")
        }
        roleLabels = when {
            isAdmin    -> listOf("Użytkownik", "Koordynator PAD", "Dyrektor", "Nadleśniczy", "Administrator")
            isDyrektor -> listOf("Użytkownik", "Koordynator PAD", "Dyrektor", "Nadleśniczy")
            else       -> listOf("Użytkownik", "Koordynator PAD", "Nadleśniczy")
        }
        binding.spinnerRole.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_spinner_item, roleLabels
        ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        // Spinner interwału GPS
        val gpsAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, gpsIntervalLabels)
        // gpsIntervalLabels is declared further down, but as a property initializer it is already
        // set when the fragment is constructed, before onViewCreated runs.
        gpsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerGpsInterval.adapter = gpsAdapter
        // domyślnie 120s = indeks 3
        binding.spinnerGpsInterval.setSelection(3)

        // Sekcja RDLP (filtr firm) — TYLKO dla admina
        if (!isAdmin) {
            // Without the RDLP spinner, save takes the RDLP id from the session instead.
            binding.tvRdlpLabel.visibility = View.GONE
            binding.spinnerRdlp.visibility = View.GONE
        }

        // Every role change rebuilds the function spinner for roles[position], including the
        // change made when loadUserData selects the edited user's role.
        binding.spinnerRole.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                updateFunctionSpinner(roles[position])
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Runs on the view lifecycle scope, so the request is cancelled with the view; all view
        // work is switched back to Main with withContext.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.getInstance(sessionManager).getCompanies()
                if (response.isSuccessful) {
                    // A missing body counts as no companies, which leaves the company spinner
                    // empty and makes save return early.
                    val rawCompanies = response.body() ?: emptyList()
                    val filtered = filterManageableCompanies(rawCompanies)
                    withContext(Dispatchers.Main) {
                        // zapamiętaj pełną listę pasującą do uprawnień
                        allManageableCompanies.clear()
                        allManageableCompanies.addAll(filtered)
                        companies.clear()
                        companies.addAll(filtered)
                        binding.spinnerCompany.adapter = ArrayAdapter(
                            requireContext(), android.R.layout.simple_spinner_item,
                            companies.map { it.name }
                        ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

                        // admin GLOBALNY: dodatkowy spinner "RDLP" filtrujący firmy
                        if (isAdmin) {
                            // The fragment instance, and with it this list and
                            // allManageableCompanies, outlives a destroyed view, so both are
                            // cleared before refilling when onViewCreated runs again.
                            rdlpList.clear()
                            // TYLKO firmy koordynujące — po wybraniu jednej
                            // listujemy firmy z jej RDLP (pozycja 0 = bez filtra)
                            val rdlpCoords = rawCompanies.filter { it.isCoordinator }
                            rdlpList.addAll(rdlpCoords)
                            binding.spinnerRdlp.adapter = ArrayAdapter(
                                requireContext(), android.R.layout.simple_spinner_item,
                                listOf("— brak —") + rdlpCoords.map { it.name }
                            ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                            binding.spinnerRdlp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(parent: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                                    // Position 0 is the "— brak —" entry and yields 0, meaning no
                                    // filter; position k maps to rdlpList[k-1], so position 2
                                    // gives rdlpList[1].id.
                                    val rdlpId = if (pos > 0 && pos - 1 < rdlpList.size) rdlpList[pos - 1].id else 0
                                    applyRdlpFilter(rdlpId)
                                }
                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }
                        }

                        // Wczytaj użytkownika do edycji
                        if (editUserId != null) loadUserData()
                    }
                } else withContext(Dispatchers.Main) { showLoadError("Błąd: ${response.code()}") }
            } catch (e: Exception) {
                // Any failure of the request, network errors included, ends in showLoadError,
                // which also disables saving.
                withContext(Dispatchers.Main) { showLoadError(e.message ?: "Błąd sieci") }
            }
        }

        // Na starcie: domyślna rola to "user"
        updateFunctionSpinner("user")

        binding.btnSave.setOnClickListener { save() }

        // Loading is ignored; Success shows a toast and pops this fragment off the back stack;
        // Error puts the message into tvError and leaves the form editable for another attempt.
        viewModel.saveResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is NetworkResult.Loading -> {}
                is NetworkResult.Success -> {
                    Toast.makeText(context, "Zapisano", Toast.LENGTH_SHORT).show()
                    parentFragmentManager.popBackStack()
                }
                is NetworkResult.Error -> {
                    binding.tvError.text = result.message
                    binding.tvError.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Filtruje firmy według uprawnień sesji:
     * - admin globalny: wszystkie
     * - rozszerzone uprawnienia z RDLP: tylko firmy swojego RDLP (id RDLP lub rdlpId == id RDLP)
     * - pozostali: tylko swoja firma
     */
    private fun filterManageableCompanies(
        all: List<pl.evtatro.mobile.data.model.CompanyDto>
    ): List<pl.evtatro.mobile.data.model.CompanyDto> {
        // Example: with elevated rights and RDLP id 5, the company with id 5 and every company
        // whose rdlpId is 5 pass; with RDLP id 0 the elevated branch is skipped and only the
        // session's own company remains.
        val isAdmin   = sessionManager.getUserRole() == "admin"
        val isDyrektor = sessionManager.hasElevatedRights()
        val myRdlpId  = sessionManager.getRdlpId()
        val myCompanyId = sessionManager.getCompanyId()
        return when {
            isAdmin -> all
            isDyrektor && myRdlpId > 0 ->
                all.filter { it.id == myRdlpId || it.rdlpId == myRdlpId }
            else -> all.filter { it.id == myCompanyId }
        }
    }

    /**
     * Parallel to gpsIntervalLabels: spinner position n stands for gpsIntervalValues[n] seconds,
     * so index 3 is 120 s, the default used in onViewCreated, loadUserData and save.
     */
    private val gpsIntervalValues = listOf(10, 30, 60, 120, 300)
    private val gpsIntervalLabels = listOf("10 sekund", "30 sekund", "1 minuta", "2 minuty (domyślna)", "5 minut")

    /**
     * Fetches the whole user list and picks the entry whose id equals editUserId; if none matches,
     * the form is left as it is. It relies on companies and rdlpList being filled already, which
     * holds because onViewCreated calls it from the companies callback.
     */
    private fun loadUserData() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val resp = ApiClient.getInstance(sessionManager).getUsers()
                if (resp.isSuccessful) {
                    val user = resp.body()?.firstOrNull { it.id == editUserId }
                    if (user != null) {
                        withContext(Dispatchers.Main) {
                            binding.etLogin.setText(user.login)
                            binding.etFirstName.setText(user.firstName)
                            binding.etLastName.setText(user.lastName)
                            binding.etPhone.setText(user.phone)
                            binding.etEmail.setText(user.email)

                            // If the edited user's role is not offered to this session, indexOf
                            // gives -1 and the role spinner keeps its current position.
                            val roleIdx = roles.indexOf(user.role)
                            if (roleIdx >= 0) binding.spinnerRole.setSelection(roleIdx)

                            // po zmianie roli przebuduj spinner funkcji i ustaw funkcję użytkownika
                            binding.spinnerRole.post {
                                // The view may be gone by the time this runs.
                                _binding ?: return@post
                                updateFunctionSpinner(user.role)
                                if (user.role == "user") {
                                    // This order must match the labels built in
                                    // updateFunctionSpinner's else branch, Dyżurny, Patrolujący,
                                    // Pilot, and the positions save maps back to function names.
                                    val fnIdx = listOf("dyzurny", "patrol", "pilot").indexOf(user.function)
                                    if (fnIdx >= 0) binding.spinnerFunction.setSelection(fnIdx)
                                }
                            }

                            // selekcja firmy
                            val userCompanyIdx = companies.indexOfFirst { it.id == user.companyId }
                            // If the user's company is not among the companies this session may
                            // manage, no selection is made and the spinner keeps its current
                            // entry.
                            if (userCompanyIdx >= 0) binding.spinnerCompany.setSelection(userCompanyIdx)
                            // selekcja RDLP — tylko dla admina
                            if (sessionManager.getUserRole() == "admin") {
                                val rdlpSelectIdx = if (user.rdlpId != null)
                                    rdlpList.indexOfFirst { it.id == user.rdlpId }
                                else -1
                                // pos 0 = "— brak —"; rdlpList indeksowana od 1
                                binding.spinnerRdlp.setSelection(if (rdlpSelectIdx >= 0) rdlpSelectIdx + 1 else 0)
                            }
                            // selekcja interwału GPS
                            val gpsIdx = gpsIntervalValues.indexOf(user.gpsInterval)
                                .let { if (it >= 0) it else 3 } // domyślnie 120s
                            binding.spinnerGpsInterval.setSelection(gpsIdx)
                            // Hasło zostaje puste
                        }
                    }
                } else withContext(Dispatchers.Main) { showLoadError("Błąd: ${resp.code()}") }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { showLoadError(e.message ?: "Błąd sieci") }
            }
        }
    }

    /** A form that failed to load is not saved, so defaults cannot overwrite the user's data. */
    private fun showLoadError(message: String) {
        binding.tvError.text = message
        binding.tvError.visibility = View.VISIBLE
        binding.btnSave.isEnabled = false
    }

    /**
     * Reads the form, resolves role, function, RDLP and GPS interval, validates only in create
     * mode, and hands a request to the view model; the outcome arrives later through saveResult.
     */
    private fun save() {
        val login      = binding.etLogin.text.toString().trim()
        val password   = binding.etPassword.text.toString().trim()
        val firstName  = binding.etFirstName.text.toString().trim()
        val lastName   = binding.etLastName.text.toString().trim()
        val phone      = binding.etPhone.text.toString().trim()
        val email      = binding.etEmail.text.toString().trim()
        val companyPos = binding.spinnerCompany.selectedItemPosition
        // With no company selected or an empty list, save returns without showing any message.
        if (companyPos < 0 || companyPos >= companies.size) return
        val companyId  = companies[companyPos].id

        val rolePos = binding.spinnerRole.selectedItemPosition
        // A position of -1, meaning nothing is selected, falls back to "user".
        val role = if (rolePos >= 0) roles[rolePos] else "user"
        // Every role except "user" has a fixed function equal to its own name; only "user" takes
        // its function from the spinner position.
        val function = when (role) {
            "koordynator_pad" -> "koordynator_pad"
            "nadlesniczy"     -> "nadlesniczy"
            "admin"           -> "admin"
            "dyrektor"        -> "dyrektor"
            else -> when (binding.spinnerFunction.selectedItemPosition) {
                // Position 0, or -1 when nothing is selected, gives "dyzurny".
                1 -> "patrol"
                2 -> "pilot"
                else -> "dyzurny"
            }
        }

        // rdlpId: admin → wybór ze spinnera (lub null = BRAK); pozostali →
        // RDLP z sesji (null gdy brak)
        val rdlpIdSelected: Int? = if (sessionManager.getUserRole() == "admin")
            // Example: position 2 yields rdlpList[1].id. Non-admins get the session RDLP id
            // instead, with 0 or less turned into null.
            binding.spinnerRdlp.selectedItemPosition
                .takeIf { it > 0 }                  // pos 0 = "— brak —"
                ?.let { if (it - 1 < rdlpList.size) rdlpList[it - 1].id else null }
        else
            sessionManager.getRdlpId().takeIf { it > 0 }

        val gpsIdx = binding.spinnerGpsInterval.selectedItemPosition
        // Any position outside the five values falls back to 120 seconds.
        val gpsInterval = if (gpsIdx in gpsIntervalValues.indices) gpsIntervalValues[gpsIdx] else 120

        // Hidden first so an error from an earlier attempt does not stay on screen once this one
        // passes.
        binding.tvError.visibility = View.GONE
        if (editUserId == null) {
            // Only creation requires login, password, first and last name; phone and email may be
            // empty.
            if (login.isEmpty() || password.isEmpty() || firstName.isEmpty() || lastName.isEmpty()) {
                binding.tvError.text = "Wypełnij wymagane pola"
                binding.tvError.visibility = View.VISIBLE
                return
            }
            viewModel.addUser(UserCreateRequest(
                login, password, firstName, lastName, phone, email,
                companyId, rdlpIdSelected, role, function, gpsInterval
            ))
        } else {
            // Blank login, password and names are sent as null, while phone and email are sent as
            // they are, even when empty; editUserId is non-null here because the branch above
            // checked it.
            viewModel.editUser(editUserId!!, UserEditRequest(
                login    = login.ifEmpty { null },
                password = password.ifEmpty { null },
                first_name = firstName.ifEmpty { null },
                last_name  = lastName.ifEmpty { null },
                phone      = phone,
                email      = email,
                company_id = companyId,
                rdlp_id    = rdlpIdSelected,
                role       = role,
                function   = function,
                gps_interval_seconds = gpsInterval,
            ))
        }
    }

    /** Przebudowuje spinner "Funkcja" na podstawie roli. */
    private fun updateFunctionSpinner(role: String) {
        // The four fixed roles get a one-item, disabled spinner whose choice save ignores; any
        // other role string, "user" included, gets the three selectable functions.
        when (role) {
            "koordynator_pad" -> {
                binding.spinnerFunction.adapter = ArrayAdapter(
                    requireContext(), android.R.layout.simple_spinner_item,
                    listOf("Koordynator PAD")
                ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                binding.spinnerFunction.isEnabled = false
            }
            "nadlesniczy" -> {
                binding.spinnerFunction.adapter = ArrayAdapter(
                    requireContext(), android.R.layout.simple_spinner_item,
                    listOf("Nadleśniczy")
                ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                binding.spinnerFunction.isEnabled = false
            }
            "admin" -> {
                binding.spinnerFunction.adapter = ArrayAdapter(
                    requireContext(), android.R.layout.simple_spinner_item,
                    listOf("Admin")
                ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                binding.spinnerFunction.isEnabled = false
            }
            "dyrektor" -> {
                binding.spinnerFunction.adapter = ArrayAdapter(
                    requireContext(), android.R.layout.simple_spinner_item,
                    listOf("Dyrektor")
                ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                binding.spinnerFunction.isEnabled = false
            }
            else -> {
                binding.spinnerFunction.adapter = ArrayAdapter(
                    requireContext(), android.R.layout.simple_spinner_item,
                    listOf("Dyżurny", "Patrolujący", "Pilot")
                ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                binding.spinnerFunction.isEnabled = true
            }
        }
    }

    /**
     * Admin globalny: filtruje listę firm po RDLP wybranym w spinnerze RDLP.
     * rdlpId = 0 → wszystkie firmy z allManageableCompanies.
     */
    private fun applyRdlpFilter(rdlpId: Int) {
        // The current company is captured before companies is cleared so its id can be reselected
        // afterwards; getOrNull returns null for an empty list or a -1 position.
        val selectedCompany = companies.getOrNull(binding.spinnerCompany.selectedItemPosition)
        val selectedCompanyId = selectedCompany?.id
        companies.clear()
        // Example: with rdlpId 7 the list keeps the coordinator with id 7 and every company whose
        // rdlpId is 7; 0 restores the full manageable list.
        val filtered = if (rdlpId == 0) {
            allManageableCompanies
        } else {
            allManageableCompanies.filter { it.id == rdlpId || it.rdlpId == rdlpId }
        }
        companies.addAll(filtered)
        binding.spinnerCompany.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_spinner_item, companies.map { it.name }
        ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
        // zachowaj wybór firmy jeśli nadal znajduje się w nowej liście
        val reselectIdx = companies.indexOfFirst { it.id == selectedCompanyId }
        // A company chosen before the RDLP spinner changes, as loadUserData does before selecting
        // the RDLP, stays chosen when the new list contains it; otherwise no explicit selection is
        // made.
        if (reselectIdx >= 0) binding.spinnerCompany.setSelection(reselectIdx)
    }

    // pełna lista manageable firm bez ograniczenia RDLP (używana do ponownego
    // filtrowania gdy zmieni się wybór RDLP w spinnerze)
    private val allManageableCompanies = mutableListOf<pl.evtatro.mobile.data.model.CompanyDto>()

    // admin globalny: lista firm koordynujących (używana w spinnerze RDLP
    // oraz do ponownego filtrowania listy firm po wyborze RDLP)
    private val rdlpList = mutableListOf<pl.evtatro.mobile.data.model.CompanyDto>()

    /**
     * Clears the binding so the destroyed view hierarchy is not kept; coroutines on the view
     * lifecycle scope are cancelled along with the view.
     */
    override fun onDestroyView() { _binding = null; super.onDestroyView() }
}
