/*
 * Runs the patrol screen: it lists patrol companies with the users now on patrol, shows two fire
 * lists, offers a fire report form and lets the user start or end their own patrol.
 * PatroleViewModel LiveData drives the views, with polling started in onViewCreated and stopped in
 * onDestroyView. Starting a patrol is a chain of steps: fine location permission, then background
 * location on Android 10+, then a location settings check, then viewModel.startPatrol. When
 * patrolStarted becomes true, PatrolGpsService starts as a foreground service. The fire form uses
 * the same settings check plus the fused last location to fill coordinates, then posts a
 * FireReportRequest from a background coroutine.
 */
package pl.evtatro.mobile.ui.patrole

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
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
import com.google.android.material.card.MaterialCardView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.FireReportRequest
import pl.evtatro.mobile.data.model.PatrolCompanyDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.databinding.FragmentPatroleBinding
import pl.evtatro.mobile.service.PatrolGpsService
import pl.evtatro.mobile.ui.common.FireListHelper
import pl.evtatro.mobile.ui.common.FireReportDialog
import pl.evtatro.mobile.ui.main.MainActivity
import pl.evtatro.mobile.util.NetworkResult

class PatroleFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter throws outside that
     * window, so callbacks that can arrive late check _binding first.
     */
    private var _binding: FragmentPatroleBinding? = null
    private val binding get() = _binding!!

    /**
     * Both lateinit fields are assigned in onViewCreated. Launcher and button callbacks that use
     * them therefore assume a view has been created.
     */
    private lateinit var viewModel: PatroleViewModel
    private lateinit var sessionManager: SessionManager

    /**
     * Every launcher is registered in a field initializer because registerForActivityResult must
     * be called before the fragment is created. Only the fine permission is checked, so a user who
     * grants coarse location alone gets the refusal toast.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val fine = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true
        if (!fine) {
            Toast.makeText(context, "Uprawnienia GPS są wymagane dla patrolu", Toast.LENGTH_LONG).show()
            return@registerForActivityResult
        }
        // On Android 10+, background location has to be requested separately, after fine location
        // has been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            checkGpsForPatrol()
        }
    }

    /**
     * The grant result is ignored. checkGpsForPatrol runs whether or not background location was
     * allowed, so a patrol can start with foreground-only location.
     */
    private val backgroundLocationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        checkGpsForPatrol()
    }

    /**
     * Permission launcher for the fire form only. A refusal does nothing and shows no message.
     */
    private val fireGpsPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
            checkGpsAndFetchLocation()
        }
    }

    /**
     * Two settings launchers exist so that the same system "turn on location" dialog can continue
     * into different flows: this one into fetchLocation, the next into startPatrol. If the user
     * cancels the dialog, neither launcher does anything.
     */
    private val gpsSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // GPS włączony — pobierz lokalizację
            fetchLocation()
        }
    }

    private val patrolGpsSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // GPS włączony — rozpocznij patrol
            viewModel.startPatrol()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        _binding = FragmentPatroleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sessionManager = SessionManager(requireContext())
        // Scoped to the fragment, so the ViewModel survives view recreation. The factory passes in
        // the SessionManager.
        viewModel = ViewModelProvider(this, PatroleViewModelFactory(sessionManager)).get(PatroleViewModel::class.java)

        // Odśwież dane po aktualizacji pożarów w MainActivity
        (requireActivity() as? MainActivity)?.viewModel?.fireUpdate?.observe(viewLifecycleOwner) {
            // The emitted value is ignored, and any emission triggers a reload. If the host is not
            // a MainActivity, the safe cast yields null and nothing is observed.
            viewModel.refresh()
        }

        // Function and role are read once per view. A change in the session shows up only after
        // the view is recreated.
        val userFunction = sessionManager.getUserFunction()
        val userRole = sessionManager.getUserRole()

        // Przycisk patrolu — widoczny dla: patrol, admin, koordynator_pad
        // Dyrektor i Nadleśniczy — brak przycisku patrolu
        val canPatrol = !listOf("dyrektor", "nadlesniczy").contains(userRole) &&
                (userFunction == "patrol" || listOf("admin", "koordynator_pad").contains(userRole))
        // Example: role "admin" with any function gives true, while role "dyrektor" with function
        // "patrol" gives false. When canPatrol is false, the button keeps the visibility set in
        // the layout.
        if (canPatrol) {
            binding.btnPatrol.visibility = View.VISIBLE
        }

        // Zgłoszenie pożaru — widoczne dla wszystkich
        binding.layoutFireReport.visibility = View.VISIBLE

        binding.btnPatrol.setOnClickListener {
            // A null status (before the first load) counts as not on patrol, so a click takes the
            // start path.
            val currentStatus = viewModel.userStatus.value
            if (currentStatus?.isOnPatrol == true) {
                AlertDialog.Builder(requireContext())
                    .setMessage("Czy na pewno chcesz zakończyć patrol?")
                    .setPositiveButton("Tak") { _, _ ->
                        stopPatrolService()
                        viewModel.endPatrol()
                    }
                    .setNegativeButton("Nie", null)
                    .show()
            } else {
                requestLocationAndStartPatrol()
            }
        }

        setupFireReportForm()

        binding.swipeRefresh.setOnRefreshListener {
            viewModel.refresh()
        }

        viewModel.patroleData.observe(viewLifecycleOwner) { result ->
            binding.swipeRefresh.isRefreshing = false
            when (result) {
                is NetworkResult.Success -> renderCompanies(result.data)
                is NetworkResult.Error   -> Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                is NetworkResult.Loading -> {}
            }
        }

        viewModel.fires.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                // The fire GPS launcher is handed to the helper so it can use the same permission
                // flow. A grant from that flow leads to checkGpsAndFetchLocation. Non-success
                // results leave the old list in place.
                FireListHelper.renderFires(requireActivity(), binding.llFires, binding.tvFiresHeader, result.data, sessionManager, fireGpsPermissionLauncher)
            }
        }

        viewModel.sharedFires.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                FireListHelper.renderSharedFires(requireActivity(), binding.llSharedFires, binding.tvSharedFiresHeader, result.data)
            }
        }

        viewModel.userStatus.observe(viewLifecycleOwner) { status ->
            if (status != null) {
                binding.btnPatrol.text = getString(
                    if (status.isOnPatrol) R.string.zakoncz_patrol else R.string.rozpocznij_patrol
                )
                binding.btnPatrol.setBackgroundColor(
                    requireContext().getColor(R.color.primary)
                )
                binding.btnPatrol.setTextColor(
                    requireContext().getColor(
                        if (status.isOnPatrol) R.color.danger else R.color.on_primary
                    )
                )
            }
        }

        // Uruchom serwis GPS gdy patrol startuje
        viewModel.patrolStarted.observe(viewLifecycleOwner) { started ->
            if (started) {
                // Only true starts the service, and false is ignored. LiveData gives its current
                // value to each new observer, so a recreated view that finds true here calls
                // startPatrolService again.
                startPatrolService()
            }
        }

        // Polling runs only while a view exists, because onDestroyView stops it.
        viewModel.startPolling()
    }

    private fun setupFireReportForm() {
        // If permission is already held, this goes straight to the settings check. Otherwise it
        // asks first, and fireGpsPermissionLauncher continues the flow.
        binding.btnGetLocation.setOnClickListener {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
                checkGpsAndFetchLocation()
            } else {
                fireGpsPermissionLauncher.launch(arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ))
            }
        }

        binding.btnShowOnMap.setOnClickListener {
            val coords = binding.etCoords.text.toString().trim()
            // parseCoords returns a pair or null. For example, a field that parses to 50.1 and
            // 19.9 opens the map URL with q=50.1,19.9.
            val parsed = FireReportDialog.parseCoords(coords)
            if (parsed == null) {
                Toast.makeText(context, "Podaj współrzędne", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val (lat, lng) = parsed
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps?q=$lat,$lng")))
        }

        binding.btnReportFire.setOnClickListener {
            // The report type strings "suspicion" and "confirmed" are sent as they are in
            // FireReportRequest. Both buttons go through submitFire.
            submitFire(this, "suspicion", binding.btnReportFire, "Podejrzenie pożaru")
        }

        binding.btnReportFireConfirmed.setOnClickListener {
            submitFire(this, "confirmed", binding.btnReportFireConfirmed, "Pożar")
        }
    }

    private fun submitFire(
        fragment: PatroleFragment,
        reportType: String,
        button: MaterialButton,
        idleText: String
    ) {
        // The forestry and address fields are read before validation. With valid coordinates they
        // may be empty and are still sent empty.
        val lesnictwo = fragment.binding.etLesnictwo.text.toString().trim()
        val address = fragment.binding.etAdresLesny.text.toString().trim()

        // Priorytet 1: współrzędne (jeśli podane i pełne)
        // Priorytet 2: pełne adresy (bez współrzędnych)
        var lat: Double? = null
        var lng: Double? = null

        val coords = fragment.binding.etCoords.text.toString().trim()
        // Rules: a non-empty coordinate field must parse, or the report stops. An empty coordinate
        // field requires both text fields. Example: empty coordinates, a filled forestry field and
        // an empty address shows the "Uzupełnij" toast and sends nothing.
        if (coords.isNotEmpty()) {
            val parsed = FireReportDialog.parseCoords(coords)
            if (parsed != null) {
                lat = parsed.first
                lng = parsed.second
            }
            // Jeśli coords podane ale nieprawidłowe — błąd
            if (lat == null || lng == null) {
                Toast.makeText(fragment.context, "Nieprawidłowy format współrzędnych", Toast.LENGTH_SHORT).show()
                return
            }
        }

        val hasCoords = lat != null && lng != null

        if (!hasCoords) {
            if (lesnictwo.isEmpty() || address.isEmpty()) {
                Toast.makeText(fragment.context, "Uzupełnij leśnictwo i adres leśny lub podaj współrzędne", Toast.LENGTH_SHORT).show()
                return
            }
        }

        // Both report buttons are disabled so a second report cannot start while this one runs.
        // Only the clicked button shows "Wysyłam...".
        fragment.binding.btnReportFire.isEnabled = false
        fragment.binding.btnReportFireConfirmed.isEnabled = false
        button.text = "Wysyłam..."

        // The network call runs on the IO dispatcher. This scope is not tied to the fragment
        // lifecycle, so the Main blocks re-check _binding before touching views.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = ApiClient.getInstance(fragment.sessionManager)
                val response = api.reportFire(
                    FireReportRequest(lesnictwo, address, lat, lng, null, reportType)
                )
                // Views may only be changed on the main thread, so results are switched back to
                // it.
                withContext(Dispatchers.Main) {
                    // The screen may have been left or rotated meanwhile, its view gone.
                    fragment._binding ?: return@withContext
                    // The fields are cleared only on success, so a failed report keeps the input
                    // for another try.
                    if (response.isSuccessful) {
                        val successMsg = if (reportType == "confirmed") "Pożar zgłoszony" else "Podejrzenie pożaru zgłoszone"
                        Toast.makeText(fragment.context, successMsg, Toast.LENGTH_SHORT).show()
                        fragment.binding.etLesnictwo.text?.clear()
                        fragment.binding.etAdresLesny.text?.clear()
                        fragment.binding.etCoords.text?.clear()
                    } else {
                        Toast.makeText(fragment.context, "Błąd zgłoszenia", Toast.LENGTH_SHORT).show()
                    }
                    // Both buttons get their fixed labels back, whichever one was clicked.
                    fragment.binding.btnReportFire.isEnabled = true
                    fragment.binding.btnReportFireConfirmed.isEnabled = true
                    fragment.binding.btnReportFire.text = "Podejrzenie pożaru"
                    fragment.binding.btnReportFireConfirmed.text = "Pożar"
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    fragment._binding ?: return@withContext
                    Toast.makeText(fragment.context, "Błąd: ${e.message}", Toast.LENGTH_SHORT).show()
                    fragment.binding.btnReportFire.isEnabled = true
                    fragment.binding.btnReportFireConfirmed.isEnabled = true
                    fragment.binding.btnReportFire.text = "Podejrzenie pożaru"
                    fragment.binding.btnReportFireConfirmed.text = "Pożar"
                }
            }
        }
    }

    /** Sprawdza czy GPS jest włączony, a jeśli nie — pokazuje systemowy prompt */
    private fun checkGpsAndFetchLocation() {
        // The 1000 ms interval only feeds the settings check, and no location updates are
        // requested here. setAlwaysShow(true) asks the settings API to show the enable dialog
        // whenever location is off.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000)
            .build()
        val settingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)
            .build()

        val client = LocationServices.getSettingsClient(requireActivity())
        // Three outcomes: settings already fine leads to fetchLocation, a resolvable failure shows
        // the system dialog via gpsSettingsLauncher, and any other failure shows a toast.
        client.checkLocationSettings(settingsRequest)
            .addOnSuccessListener {
                // GPS włączony — pobierz lokalizację
                fetchLocation()
            }
            .addOnFailureListener { exception ->
                if (exception is ResolvableApiException) {
                    // GPS wyłączony — pokaż systemowy prompt
                    try {
                        gpsSettingsLauncher.launch(
                            IntentSenderRequest.Builder(exception.resolution.intentSender).build()
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        Toast.makeText(context, "Nie można otworzyć ustawień GPS", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, "Włącz GPS w ustawieniach telefonu", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /** Sprawdza GPS przed startem patrolu, potem uruchamia patrol */
    private fun checkGpsForPatrol() {
        // Same settings check as checkGpsAndFetchLocation, but success leads to startPatrol. The
        // service itself waits for patrolStarted to turn true.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000)
            .build()
        val settingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)
            .build()

        val client = LocationServices.getSettingsClient(requireActivity())
        client.checkLocationSettings(settingsRequest)
            .addOnSuccessListener {
                viewModel.startPatrol()
            }
            .addOnFailureListener { exception ->
                if (exception is ResolvableApiException) {
                    try {
                        patrolGpsSettingsLauncher.launch(
                            IntentSenderRequest.Builder(exception.resolution.intentSender).build()
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        Toast.makeText(context, "Nie można otworzyć ustawień GPS", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, "Włącz GPS w ustawieniach telefonu", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Callers reach this only after the fine permission check. The SecurityException catch covers
     * a permission revoked in between.
     */
    @Suppress("MissingPermission")
    private fun fetchLocation() {
        // The button stays disabled with "Pobieram..." until one of the listeners below restores
        // it.
        binding.btnGetLocation.text = "Pobieram..."
        binding.btnGetLocation.isEnabled = false
        try {
            val fusedClient = LocationServices.getFusedLocationProviderClient(requireActivity())
            // lastLocation returns a cached fix and can be null, for example just after location
            // is turned on. No fresh fix is requested, hence the retry message.
            fusedClient.lastLocation
                .addOnSuccessListener { location ->
                    _binding ?: return@addOnSuccessListener
                    if (location != null) {
                        // The coordinates are formatted to six decimals and joined as "lat, lng",
                        // which parseCoords later reads back from the same field.
                        binding.etCoords.setText(
                            "${String.format("%.6f", location.latitude)}, ${String.format("%.6f", location.longitude)}"
                        )
                    } else {
                        Toast.makeText(context, "GPS: brak danych — spróbuj ponownie", Toast.LENGTH_SHORT).show()
                    }
                    binding.btnGetLocation.text = "Pobierz współrzędne"
                    binding.btnGetLocation.isEnabled = true
                }
                .addOnFailureListener {
                    _binding ?: return@addOnFailureListener
                    Toast.makeText(context, "Błąd GPS", Toast.LENGTH_SHORT).show()
                    binding.btnGetLocation.text = "Pobierz współrzędne"
                    binding.btnGetLocation.isEnabled = true
                }
        } catch (e: SecurityException) {
            Toast.makeText(context, "Brak uprawnień GPS", Toast.LENGTH_SHORT).show()
            binding.btnGetLocation.text = "Pobierz współrzędne"
            binding.btnGetLocation.isEnabled = true
        }
    }

    private fun requestLocationAndStartPatrol() {
        // Three paths. Without fine location, both fine and coarse are requested. With fine but no
        // background location on Android 10+, background is requested. Otherwise the flow goes
        // straight to the settings check.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            // Fine location OK — sprawdź background (Android 10+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                // Poproś o background location
                backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            } else {
                // Wszystkie uprawnienia OK — sprawdź GPS i startuj
                checkGpsForPatrol()
            }
        } else {
            // Brak fine location — poproś o oba
            locationPermissionLauncher.launch(arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ))
        }
    }

    private fun startPatrolService() {
        // The interval comes from the ViewModel, with 120 used when it has no value yet. It
        // reaches the service as the "gps_interval" extra.
        val interval = viewModel.gpsInterval.value ?: 120
        val intent = Intent(requireContext(), PatrolGpsService::class.java).apply {
            putExtra("gps_interval", interval)
        }
        // On Android 8+, a service started this way must call startForeground shortly after it
        // starts.
        ContextCompat.startForegroundService(requireContext(), intent)
    }

    private fun stopPatrolService() {
        // Stopping a service that is not running has no effect, so this is safe to call on any
        // end-of-patrol path.
        requireContext().stopService(Intent(requireContext(), PatrolGpsService::class.java))
    }

    /**
     * Renderuje karty firm na podstawie danych z viewModel.
     * Karta koordynatora ma kontur w kolorze primary (strokeWidth=2dp).
     * Firmy, których rdlpId wskazuje na koordynatora, mają wcięcie (marginStart=16dp).
     */
    private fun renderCompanies(companies: List<PatrolCompanyDto>) {
        // Each emission rebuilds every card from scratch.
        binding.llCompanies.removeAllViews()
        // Pixels per dp. For example, at density 2.75 the 16 dp indent becomes 44 px.
        val dp = resources.displayMetrics.density

        val coordinatorColor = resources.getColor(R.color.primary, null)

        // Podziel: koordynatorzy na górze, potem zwykłe firmy
        val coordinators = companies.filter { it.isCoordinator }
        // Example: coordinator A has id 5, and regular B has rdlpId 5 while C has rdlpId 9. The
        // result is A, then B indented under it, then C unindented among the orphans.
        val regular = companies.filter { !it.isCoordinator }

        // Grupuj zwykłe firmy po rdlp_id żeby poprawnie je wciąć pod koordynatorem
        val regularByRdlp = regular.groupBy { it.rdlpId }

        // Records which regular companies were placed under a coordinator, so the orphan pass
        // skips them.
        val rendered = mutableSetOf<Int>()

        for (coord in coordinators) {
            addCompanyCard(
                companyId    = coord.id,
                companyName  = coord.name,
                users        = coord.onPatrol.map { Triple(it.id, it.name, it.phone) },
                dp           = dp,
                strokeColor  = coordinatorColor,
                cardMarginStart = 0
            )
            rendered.add(coord.id)

            // Firmy z tego samego RDLP — wcięte
            val subCompanies = regularByRdlp[coord.id] ?: emptyList()
            for (sub in subCompanies) {
                addCompanyCard(
                    companyId       = sub.id,
                    companyName     = sub.name,
                    users           = sub.onPatrol.map { Triple(it.id, it.name, it.phone) },
                    dp              = dp,
                    strokeColor     = null,
                    cardMarginStart = (16 * dp).toInt()
                )
                rendered.add(sub.id)
            }
        }

        // Firmy bez koordynatora — wyświetlane po koordynatorach
        val orphans = regular.filter { it.id !in rendered }
        for (orphan in orphans) {
            addCompanyCard(
                companyId       = orphan.id,
                companyName     = orphan.name,
                users           = orphan.onPatrol.map { Triple(it.id, it.name, it.phone) },
                dp              = dp,
                strokeColor     = null,
                cardMarginStart = 0
            )
        }
    }

    private fun addCompanyCard(
        companyId: Int,
        companyName: String,
        users: List<Triple<Int, String, String>>,
        dp: Float,
        strokeColor: Int?,
        cardMarginStart: Int
    ) {
        // Passing the parent lets the inflater build LinearLayout.LayoutParams from the XML, which
        // the margin cast below depends on. The card is not attached yet, so it is added only
        // after it is fully built.
        val cardView = LayoutInflater.from(context)
            .inflate(R.layout.item_company_card, binding.llCompanies, false)

        val tvCompanyName = cardView.findViewById<TextView>(R.id.tvCompanyName)
        val llUsers       = cardView.findViewById<LinearLayout>(R.id.llUsers)
        val tvEmpty       = cardView.findViewById<TextView>(R.id.tvEmpty)

        // Kontur koordynatora
        if (strokeColor != null && cardView is MaterialCardView) {
            cardView.strokeColor = strokeColor
            cardView.strokeWidth = (2 * dp).toInt()
        }

        // Wcięcie karty
        (cardView.layoutParams as? LinearLayout.LayoutParams)?.marginStart = cardMarginStart

        tvCompanyName.text = companyName

        // Etykieta "KOORDYNATOR" dla karty koordynatora
        if (strokeColor != null) {
            val nameParent = tvCompanyName.parent as? LinearLayout
            val tvCoordLabel = TextView(context).apply {
                text = "KOORDYNATOR"
                setTextColor(resources.getColor(R.color.primary, null))
                textSize = 13f
                setTypeface(typeface, Typeface.BOLD)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { marginStart = (8 * dp).toInt() }
            }
            nameParent?.addView(tvCoordLabel)
        }

        // An empty user list hides the user container and shows the "Brak patroli" text instead.
        if (users.isEmpty()) {
            llUsers.visibility = View.GONE
            tvEmpty.visibility = View.VISIBLE
            tvEmpty.text = "Brak patroli"
        } else {
            tvEmpty.visibility = View.GONE

            for ((index, triple) in users.withIndex()) {
                val (userId, userName, userPhone) = triple

                val rowLayout = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    val pad = (8 * dp).toInt()
                    setPadding(0, pad, 0, pad)
                }

                // A divider goes before every row except the first, so n users get n-1 dividers.
                if (index > 0) {
                    val divider = View(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (1 * dp).toInt()
                        )
                        setBackgroundColor(resources.getColor(R.color.divider, null))
                    }
                    llUsers.addView(divider)
                }

                // Kolorowa kropka
                val colorDot = View(context).apply {
                    val sz = (10 * dp).toInt()
                    layoutParams = LinearLayout.LayoutParams(sz, sz).apply {
                        marginEnd = (12 * dp).toInt()
                    }
                    background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(resources.getColor(R.color.primary, null))
                    }
                }
                rowLayout.addView(colorDot)

                // Imię + telefon (klikalny)
                val infoLayout = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                }
                val tvName = TextView(context).apply {
                    text = userName
                    setTextColor(resources.getColor(R.color.on_surface, null))
                    textSize = 15f
                    setTypeface(typeface, Typeface.BOLD)
                }
                infoLayout.addView(tvName)

                // The phone link appears only for a non-empty number. ACTION_DIAL opens the dialer
                // with the number filled in, without placing a call.
                if (userPhone.isNotEmpty()) {
                    val tvPhone = TextView(context).apply {
                        text = userPhone
                        setTextColor(resources.getColor(R.color.text_secondary, null))
                        textSize = 13f
                        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        setOnClickListener {
                            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$userPhone")))
                        }
                    }
                    infoLayout.addView(tvPhone)
                }
                rowLayout.addView(infoLayout)

                // Przycisk "Zakończ" — dla uprawnionych, nie dla własnego patrolu
                if ((sessionManager.hasElevatedRights() || sessionManager.canManageUsers())
                    && !listOf("dyrektor", "nadlesniczy").contains(sessionManager.getUserRole())
                    && userId != sessionManager.getUserId()
                ) {
                    val btnEndPatrol = MaterialButton(requireContext()).apply {
                        text = "Zakończ"
                        textSize = 11f
                        setBackgroundColor(resources.getColor(R.color.danger, null))
                        setTextColor(Color.WHITE)
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply { marginStart = (12 * dp).toInt() }
                        setOnClickListener {
                            AlertDialog.Builder(requireContext())
                                .setMessage("Czy na pewno chcesz zakończyć patrol tego użytkownika?")
                                .setPositiveButton("Tak") { _, _ ->
                                    viewModel.adminEndPatrol(userId)
                                }
                                .setNegativeButton("Nie", null)
                                .show()
                        }
                    }
                    rowLayout.addView(btnEndPatrol)
                }

                llUsers.addView(rowLayout)
            }
        }

        // The card is attached only after its content is built, in the order renderCompanies calls
        // this.
        binding.llCompanies.addView(cardView)
    }

    override fun onDestroyView() {
        // Polling stops before the binding is cleared. Any late callback then finds _binding null
        // and returns without touching views.
        viewModel.stopPolling()
        _binding = null
        super.onDestroyView()
    }
}
