/*
 * Shows the duty screen: company cards listing who is on duty, the active and shared fire lists, a
 * duty toggle for eligible users, and a fire report form any user can fill in with either
 * forest-area text or coordinates. onViewCreated builds a view model from the session, observes
 * its duty, fire, shared-fire and user-status LiveData, and starts polling, which onDestroyView
 * stops before dropping the binding. A location request goes from the Get Location button through
 * a permission request and a location-settings check that may open a system dialog, and ends with
 * a last-known fix written into the coordinates field. Fire reports go straight to the API client
 * on a background coroutine, and the result is applied on the main thread only while the view
 * still exists.
 */
package pl.evtatro.mobile.ui.dyzury

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.DutyCompanyDto
import pl.evtatro.mobile.data.model.FireReportRequest
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.databinding.FragmentDyzuryBinding
import pl.evtatro.mobile.ui.common.FireListHelper
import pl.evtatro.mobile.ui.common.FireReportDialog
import pl.evtatro.mobile.ui.main.MainActivity
import pl.evtatro.mobile.util.NetworkResult

class DyzuryFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; every asynchronous callback below
     * checks it before touching views, because the view can be destroyed while a request or
     * location task is still pending.
     */
    private var _binding: FragmentDyzuryBinding? = null
    /**
     * Throws if read outside that window, so only code running while the view exists may use this
     * accessor directly.
     */
    private val binding get() = _binding!!

    /**
     * Set in onViewCreated; it must run before any click listener or observer that reads the view
     * model.
     */
    private lateinit var viewModel: DyzuryViewModel
    /**
     * Created in onViewCreated from the fragment's context and read later when rendering cards, to
     * decide per row whether an end-duty button is shown.
     */
    private lateinit var sessionManager: SessionManager

    // Permission launcher for location
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
            // Only the fine-location grant continues the flow; granting only coarse location does
            // nothing, and the user has to press the button again. This launcher is also handed to
            // FireListHelper, so grants requested from the fire list end up here too.
            checkGpsAndFetchLocation()
        }
    }

    // Launcher for GPS settings dialog
    private val gpsSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK, meaning the user turned location on in the system dialog, goes on to
            // read a fix; a cancel returns silently and leaves the button idle.
            fetchLocation()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to the container here; the fragment manager adds the returned root itself.
        _binding = FragmentDyzuryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireContext())

        val factory = DyzuryViewModelFactory(sessionManager)
        // Scoped to this fragment, so the same view model and its LiveData outlive the view and a
        // rotation; the factory supplies the session manager it needs.
        viewModel = ViewModelProvider(this, factory)[DyzuryViewModel::class.java]

        // Observe shared fire updates from MainViewModel
        (requireActivity() as? MainActivity)?.viewModel?.fireUpdate?.observe(viewLifecycleOwner) {
            // Every emission of the activity's shared fire update triggers a full refresh. The as?
            // cast means nothing is observed when the host is not MainActivity.
            viewModel.refresh()
        }

        // Show duty button ONLY for users who have a duty function (dyzurny/koordynator_pad)
        // Excludes: dyrektor, nadlesniczy
        val userRole = sessionManager.getUserRole()
        // The duty button depends on the user's function and also on their role. For example, role
        // admin with no function shows it, but role dyrektor with function dyzurny hides it,
        // because the executive exclusion is checked first.
        val userFunction = sessionManager.getUserFunction()
        val hasDutyFunction = listOf("dyzurny", "koordynator_pad").contains(userFunction)
        val isExecutive = listOf("dyrektor", "nadlesniczy").contains(userRole)
        // Admin (system) also gets the button to see the UI
        if (!isExecutive && (hasDutyFunction || userRole == "admin")) {
            // Visibility is only ever set to VISIBLE here, so for every other user the button
            // keeps the visibility set in the layout.
            binding.btnDuty.visibility = View.VISIBLE
        }

        // All users can report fires
        binding.layoutFireReport.visibility = View.VISIBLE

        binding.btnDuty.setOnClickListener {
            val currentStatus = viewModel.userStatus.value
            // A null status counts as off duty, so the tap starts duty without a prompt; only
            // ending duty asks for confirmation.
            if (currentStatus?.isOnDuty == true) {
                // Confirm end of duty
                AlertDialog.Builder(requireContext())
                    .setMessage("Czy na pewno chcesz zakończyć dyżur?")
                    .setPositiveButton("Tak") { _, _ -> viewModel.toggleDuty() }
                    .setNegativeButton("Nie", null)
                    .show()
            } else {
                // Direct start - no confirmation needed
                viewModel.toggleDuty()
            }
        }

        // Fire report form
        setupFireReportForm()

        // Swipe to refresh
        binding.swipeRefresh.setOnRefreshListener {
            // The spinner is turned off only in the dutyData observer, so it keeps spinning until
            // that LiveData next emits.
            viewModel.refresh()
        }

        // Observe duty data
        viewModel.dutyData.observe(viewLifecycleOwner) { result ->
            binding.swipeRefresh.isRefreshing = false
            // The spinner is cleared on any result, including Loading, and Loading leaves the
            // cards already on screen unchanged.
            when (result) {
                is NetworkResult.Success -> renderCompanies(result.data)
                is NetworkResult.Error -> {
                    // An error only shows a toast; the previously rendered cards stay in place.
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                }
                is NetworkResult.Loading -> {}
            }
        }

        // Observe active fires
        viewModel.fires.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                // Loading and error results are ignored, so the last successful list stays
                // visible. The permission launcher is passed so location requests from the list
                // come back through this fragment's callback.
                FireListHelper.renderFires(
                    requireActivity(),
                    binding.llFires,
                    binding.tvFiresHeader,
                    result.data,
                    sessionManager,
                    locationPermissionLauncher
                )
            }
        }

        // Observe shared fires
        viewModel.sharedFires.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                // Same handling as active fires: only successful results redraw the shared list.
                FireListHelper.renderSharedFires(
                    requireActivity(),
                    binding.llSharedFires,
                    binding.tvSharedFiresHeader,
                    result.data
                )
            }
        }

        // Observe user status
        viewModel.userStatus.observe(viewLifecycleOwner) { status ->
            if (status != null) {
                // A null status leaves the button as it is. The background is always primary, and
                // only the text colour changes: danger while on duty, on_primary otherwise.
                val newText = if (status.isOnDuty) getString(R.string.zakoncz_dyzur) else getString(R.string.rozpocznij_dyzur)
                binding.btnDuty.text = newText
                binding.btnDuty.setBackgroundColor(requireContext().getColor(R.color.primary))
                binding.btnDuty.setTextColor(
                    requireContext().getColor(
                        if (status.isOnDuty) R.color.danger else R.color.on_primary
                    )
                )
            }
        }

        // Runs on every view creation and is paired with stopPolling in onDestroyView, so polling
        // lasts only as long as the view.
        viewModel.startPolling()
    }

    /**
     * Wires the report form's four buttons: fetch location, preview coordinates on a map, and
     * submit as a suspicion or as a confirmed fire.
     */
    private fun setupFireReportForm() {
        // Get current location
        binding.btnGetLocation.setOnClickListener {
            // With fine location already granted the permission prompt is skipped. Otherwise fine
            // and coarse are both requested, and the callback continues only if fine was granted.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
                checkGpsAndFetchLocation()
            } else {
                locationPermissionLauncher.launch(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                )
            }
        }

        // Show on map
        binding.btnShowOnMap.setOnClickListener {
            val coords = binding.etCoords.text.toString().trim()
            // parseCoords returns a latitude and longitude pair or null, so empty or unreadable
            // input gives the same prompt.
            val parsed = FireReportDialog.parseCoords(coords)
            if (parsed == null) {
                Toast.makeText(context, "Podaj współrzędne", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The query puts latitude first, then longitude, joined by a comma, and is opened with
            // a view intent for whatever app handles it.
            val uri = android.net.Uri.parse("https://www.google.com/maps?q=${parsed.first},${parsed.second}")
            startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, uri))
        }

        // Submit suspicion
        binding.btnReportFire.setOnClickListener {
            // Both submit buttons share submitFire; only the report type string sent to the server
            // differs.
            submitFire("suspicion", binding.btnReportFire, "Podejrzenie pożaru")
        }

        // Submit confirmed fire
        binding.btnReportFireConfirmed.setOnClickListener {
            submitFire("confirmed", binding.btnReportFireConfirmed, "Pożar")
        }
    }

    /**
     * Validation allows two paths. Coordinates, if typed, must parse. Without coordinates, both
     * forest-district and forest-address fields are required. For example, coordinates "abc" are
     * rejected even when both text fields are filled, while valid coordinates are sent even with
     * empty text fields.
     */
    private fun submitFire(reportType: String, button: com.google.android.material.button.MaterialButton, originalText: String) {
        val lesnictwo = binding.etLesnictwo.text.toString().trim()
        val adresLesny = binding.etAdresLesny.text.toString().trim()
        var lat: Double? = null
        var lng: Double? = null

        val coords = binding.etCoords.text.toString().trim()
        // Coordinates that are present but unreadable stop the report; the code does not fall back
        // to the text fields.
        if (coords.isNotEmpty()) {
            val parsed = FireReportDialog.parseCoords(coords)
            if (parsed != null) { lat = parsed.first; lng = parsed.second }
            if (lat == null || lng == null) {
                Toast.makeText(context, "Nieprawidłowy format współrzędnych", Toast.LENGTH_SHORT).show()
                return
            }
        }

        // From here on the report has either a parsed pair or both text fields.
        if (lat == null || lng == null) {
            if (lesnictwo.isEmpty() || adresLesny.isEmpty()) {
                Toast.makeText(context, "Uzupełnij leśnictwo i adres leśny lub podaj współrzędne", Toast.LENGTH_SHORT).show()
                return
            }
        }

        // Disable both buttons during submission
        binding.btnReportFire.isEnabled = false
        // Both buttons are disabled so that no second report of either type can start while one is
        // pending; only the pressed button shows the progress text.
        binding.btnReportFireConfirmed.isEnabled = false
        button.text = "Wysyłam..."

        // The scope is not tied to the fragment, so the response can arrive after the view is
        // destroyed; the binding checks in both main-thread blocks cover that case.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = ApiClient.getInstance(sessionManager)
                // Latitude and longitude stay null when the report uses only the text fields; the
                // text fields are sent as typed, even empty, when coordinates are given.
                val request = FireReportRequest(
                    lesnictwo,
                    adresLesny,
                    lat,
                    lng,
                    null,
                    reportType
                )
                val response = api.reportFire(request)

                withContext(Dispatchers.Main) {
                    // The screen may have been left or rotated meanwhile, its view gone.
                    _binding ?: return@withContext
                    // Fields are cleared only on success, so a rejected report can be resent
                    // without retyping.
                    if (response.isSuccessful) {
                        val msg = if (reportType == "confirmed") "Pożar zgłoszony" else "Podejrzenie pożaru zgłoszone"
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        binding.etLesnictwo.text?.clear()
                        binding.etAdresLesny.text?.clear()
                        binding.etCoords.text?.clear()
                    } else {
                        Toast.makeText(context, "Błąd zgłoszenia", Toast.LENGTH_SHORT).show()
                    }
                    // Both outcomes restore both buttons with fixed labels; the label passed into
                    // this method is not used for the reset.
                    binding.btnReportFire.isEnabled = true
                    binding.btnReportFireConfirmed.isEnabled = true
                    binding.btnReportFire.text = "Podejrzenie pożaru"
                    binding.btnReportFireConfirmed.text = "Pożar"
                }
            } catch (e: Exception) {
                // Any exception from the client or the call shows its message and restores the
                // buttons the same way as a failed response.
                withContext(Dispatchers.Main) {
                    _binding ?: return@withContext
                    Toast.makeText(context, "Błąd: ${e.message}", Toast.LENGTH_SHORT).show()
                    binding.btnReportFire.isEnabled = true
                    binding.btnReportFireConfirmed.isEnabled = true
                    binding.btnReportFire.text = "Podejrzenie pożaru"
                    binding.btnReportFireConfirmed.text = "Pożar"
                }
            }
        }
    }

    /**
     * Asks the platform whether the current location settings satisfy a high-accuracy request with
     * a 1000 ms interval. The request is used only for this check; the fix itself comes from
     * lastLocation in fetchLocation.
     */
    private fun checkGpsAndFetchLocation() {
        // First check if location services are enabled
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build()
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)

        val client = LocationServices.getSettingsClient(requireActivity())
        val task = client.checkLocationSettings(builder.build())

        // Settings already adequate go straight to fetchLocation. A resolvable failure opens the
        // system dialog through gpsSettingsLauncher, whose RESULT_OK callback calls fetchLocation.
        // Any other failure only tells the user to enable GPS.
        task.addOnSuccessListener {
            // GPS is enabled, fetch location
            fetchLocation()
        }.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
                // GPS is off, show system dialog
                try {
                    val intentSenderRequest = IntentSenderRequest.Builder(exception.resolution.intentSender).build()
                    gpsSettingsLauncher.launch(intentSenderRequest)
                } catch (e: IntentSender.SendIntentException) {
                    Toast.makeText(context, "Nie można otworzyć ustawień GPS", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, "Włącz GPS w ustawieniach telefonu", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Disables the button and shows progress before the asynchronous lastLocation call; every
     * outcome, including a missing fix, a failure or a SecurityException, restores the label and
     * enables the button again.
     */
    private fun fetchLocation() {
        binding.btnGetLocation.text = "Pobieram..."
        binding.btnGetLocation.isEnabled = false

        try {
            val fusedClient = LocationServices.getFusedLocationProviderClient(requireActivity())
            fusedClient.lastLocation.addOnSuccessListener { location ->
                _binding ?: return@addOnSuccessListener
                if (location != null) {
                    // Each value is written with six digits after the decimal separator, latitude
                    // first, in a form parseCoords is expected to read back on submit.
                    binding.etCoords.setText("${String.format("%.6f", location.latitude)}, ${String.format("%.6f", location.longitude)}")
                } else {
                    // lastLocation can be null when the device has no recent cached fix, so the
                    // user is asked to retry rather than the field being cleared.
                    Toast.makeText(context, "GPS: brak danych — spróbuj ponownie", Toast.LENGTH_SHORT).show()
                }
                binding.btnGetLocation.text = "Pobierz współrzędne"
                binding.btnGetLocation.isEnabled = true
            }.addOnFailureListener {
                _binding ?: return@addOnFailureListener
                Toast.makeText(context, "Błąd GPS", Toast.LENGTH_SHORT).show()
                binding.btnGetLocation.text = "Pobierz współrzędne"
                binding.btnGetLocation.isEnabled = true
            }
        } catch (e: SecurityException) {
            // Thrown synchronously when the call is made without location permission, for example
            // after a revoke; the binding is still present at this point.
            Toast.makeText(context, "Brak uprawnień GPS", Toast.LENGTH_SHORT).show()
            binding.btnGetLocation.text = "Pobierz współrzędne"
            binding.btnGetLocation.isEnabled = true
        }
    }

    /**
     * Orders the cards as a tree. Each coordinator, in list order, comes first and is followed by
     * the non-coordinators whose rdlpId equals its id, indented. After that, all non-coordinators
     * not yet placed are shown unindented. For example, with coordinator 5 and companies A (rdlpId
     * 5) and B (rdlpId 9), the order is 5, indented A, then B.
     */
    private fun renderCompanies(companies: List<DutyCompanyDto>) {
        // Each emission rebuilds every card from scratch, so cards from an earlier result never
        // stay behind.
        binding.llCompanies.removeAllViews()
        val density = resources.displayMetrics.density
        val greenColor = resources.getColor(R.color.primary, null)

        // Build a map: coordinatorCompanyId -> list of subordinate companies
        val coordinators = companies.filter { it.isCoordinator }
        val nonCoordinators = companies.filter { !it.isCoordinator }
        // Companies whose rdlpId matches no coordinator are never looked up here and end up among
        // the unindented cards.
        val subordinatesMap = nonCoordinators.groupBy { it.rdlpId }

        // Track which subordinate IDs were nested under a coordinator
        val nestedIds = mutableSetOf<Int>()

        for (coord in coordinators) {
            addCompanyCard(
                companyId = coord.id,
                companyName = coord.name,
                users = coord.onDuty.map { Triple(it.id, it.name, it.phone) },
                dp = density,
                strokeColor = greenColor,
                isRdlp = true,
                cardMarginStart = 0
            )
            nestedIds.add(coord.id)

            // Render subordinate companies indented under this coordinator
            val subs = subordinatesMap[coord.id] ?: emptyList()
            // Subordinates keep their order within the group, and each one is recorded so the
            // final pass skips it.
            for (sub in subs) {
                addCompanyCard(
                    companyId = sub.id,
                    companyName = sub.name,
                    users = sub.onDuty.map { Triple(it.id, it.name, it.phone) },
                    dp = density,
                    strokeColor = null,
                    isRdlp = false,
                    cardMarginStart = (16 * density).toInt()
                )
                nestedIds.add(sub.id)
            }
        }

        // Render remaining companies not nested under any coordinator
        val remaining = nonCoordinators.filter { it.id !in nestedIds }
        for (company in remaining) {
            addCompanyCard(
                companyId = company.id,
                companyName = company.name,
                users = company.onDuty.map { Triple(it.id, it.name, it.phone) },
                dp = density,
                strokeColor = null,
                isRdlp = false,
                cardMarginStart = 0
            )
        }
    }

    /**
     * Inflates one card and fills it. A non-null strokeColor marks a coordinator and adds both a
     * 2dp border and a badge; the margin indents subordinates. Then it adds one row per user or
     * shows the empty text.
     */
    private fun addCompanyCard(
        companyId: Int,
        companyName: String,
        users: List<Triple<Int, String, String>>,
        dp: Float,
        strokeColor: Int?,
        isRdlp: Boolean,
        cardMarginStart: Int
    ) {
        // Inflated with the list as parent but not attached, so the layout params match that
        // parent; the card is added only at the end, once fully built.
        val cardView = LayoutInflater.from(context).inflate(R.layout.item_company_card, binding.llCompanies, false)
        val tvName = cardView.findViewById<TextView>(R.id.tvCompanyName)
        val companyUsers = cardView.findViewById<LinearLayout>(R.id.llUsers)
        val tvEmpty = cardView.findViewById<TextView>(R.id.tvEmpty)

        // Coordinator styling (border)
        if (strokeColor != null && cardView is com.google.android.material.card.MaterialCardView) {
            cardView.setStrokeColor(strokeColor)
            cardView.strokeWidth = (2 * dp).toInt()
        }

        // Indent subordinate companies
        (cardView.layoutParams as? LinearLayout.LayoutParams)?.let { lp ->
            lp.marginStart = cardMarginStart
        }

        tvName.text = companyName

        // Add coordinator badge
        if (strokeColor != null) {
            // The badge goes next to the name only when the name's parent is a LinearLayout;
            // otherwise it is built but never added.
            val nameParent = tvName.parent as? LinearLayout
            val badge = TextView(context)
            badge.text = "KOORDYNATOR"
            badge.setTextColor(badge.resources.getColor(R.color.primary, null))
            badge.textSize = 13f
            badge.setTypeface(badge.typeface, android.graphics.Typeface.BOLD)
            val badgeLp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            badgeLp.marginStart = (8 * dp).toInt()
            badge.layoutParams = badgeLp
            nameParent?.addView(badge)
        }

        // With no users the row container is hidden entirely, and the placeholder text is shown
        // instead.
        if (users.isEmpty()) {
            companyUsers.visibility = View.GONE
            tvEmpty.visibility = View.VISIBLE
            tvEmpty.text = "Brak dyżurujących"
        } else {
            tvEmpty.visibility = View.GONE
            // Rows go into the card's user container in list order. A divider comes before every
            // row but the first, so n users get n-1 dividers.
            users.forEachIndexed { i, (userId, name, phone) ->
                // User row
                val row = LinearLayout(context)
                row.orientation = LinearLayout.HORIZONTAL
                row.gravity = Gravity.CENTER
                val rowLp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                row.layoutParams = rowLp
                val pad = (8 * dp).toInt()
                row.setPadding(0, pad, 0, pad)

                // Divider
                if (i > 0) {
                    val divider = View(context)
                    val divLp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (1 * dp).toInt()
                    )
                    divider.layoutParams = divLp
                    divider.setBackgroundColor(divider.resources.getColor(R.color.divider, null))
                    companyUsers.addView(divider)
                }

                // Dot indicator
                val dot = View(context)
                // A 10dp circle in the primary colour, with 12dp of space before the user's
                // details.
                val dotSize = (10 * dp).toInt()
                val dotLp = LinearLayout.LayoutParams(dotSize, dotSize)
                dotLp.marginEnd = (12 * dp).toInt()
                dot.layoutParams = dotLp
                val dotShape = android.graphics.drawable.GradientDrawable()
                dotShape.shape = android.graphics.drawable.GradientDrawable.OVAL
                dotShape.setColor(dot.resources.getColor(R.color.primary, null))
                dot.background = dotShape
                row.addView(dot)

                // User info column
                val infoCol = LinearLayout(context)
                infoCol.orientation = LinearLayout.VERTICAL

                val nameText = TextView(context)
                nameText.text = name
                nameText.setTextColor(nameText.resources.getColor(R.color.on_surface, null))
                nameText.textSize = 15f
                nameText.setTypeface(nameText.typeface, android.graphics.Typeface.BOLD)
                infoCol.addView(nameText)

                // An empty phone string adds no phone line. A non-empty one is underlined and
                // opens the dialer with the number already filled in, without placing the call.
                if (phone.isNotEmpty()) {
                    val phoneText = TextView(context)
                    phoneText.text = phone
                    phoneText.setTextColor(phoneText.resources.getColor(R.color.text_secondary, null))
                    phoneText.textSize = 13f
                    phoneText.paintFlags = phoneText.paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG
                    phoneText.setOnClickListener {
                        startActivity(android.content.Intent(android.content.Intent.ACTION_DIAL, android.net.Uri.parse("tel:$phone")))
                    }
                    infoCol.addView(phoneText)
                }
                row.addView(infoCol)

                // End-duty button: show for users with elevated rights or user management, but NOT for dyrektor/nadlesniczy
                val canManage = sessionManager.hasElevatedRights() || sessionManager.canManageUsers()
                val isExecutiveUser = listOf("dyrektor", "nadlesniczy").contains(sessionManager.getUserRole())
                if (canManage && !isExecutiveUser && userId != sessionManager.getUserId()) {
                    val btnEnd = MaterialButton(requireContext())
                    btnEnd.text = "Zakończ"
                    btnEnd.textSize = 11f
                    btnEnd.setBackgroundColor(btnEnd.resources.getColor(R.color.danger, null))
                    btnEnd.setTextColor(Color.WHITE)
                    val btnLp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    btnLp.marginStart = (12 * dp).toInt()
                    btnEnd.layoutParams = btnLp
                    btnEnd.setOnClickListener {
                        AlertDialog.Builder(requireContext())
                            .setMessage("Czy na pewno chcesz zakończyć dyżur tego użytkownika?")
                            .setPositiveButton("Tak") { _, _ -> viewModel.adminEndDuty(userId) }
                            .setNegativeButton("Nie", null)
                            .show()
                    }
                    row.addView(btnEnd)
                }

                companyUsers.addView(row)
            }
        }

        binding.llCompanies.addView(cardView)
    }

    override fun onDestroyView() {
        // Polling is stopped before the binding is cleared, so later view-model updates have no
        // active view observer here to reach the released views.
        viewModel.stopPolling()
        _binding = null
        super.onDestroyView()
    }
}
