/*
 * Builds the pilots screen: a flight toggle button, a list of companies with their pilots, and a
 * list of shared fires, all driven by LiveData from a fragment-scoped PilociViewModel and an
 * activity-scoped MainViewModel. Starting a flight follows a fixed chain: fine location
 * permission, then background location on Android Q and later, then a location-settings check,
 * then viewModel.startFlight(). Once flightStarted reports true, the foreground FlightGpsService
 * is started. Ending a flight stops that service and asks the view model to end it. Polling starts
 * when the view is created and stops when it is destroyed.
 */
package pl.evtatro.mobile.ui.piloci

import android.Manifest
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.res.ColorStateList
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
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.model.PilotCompanyDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.databinding.FragmentPilociBinding
import pl.evtatro.mobile.service.FlightGpsService
import pl.evtatro.mobile.ui.common.FireListHelper
import pl.evtatro.mobile.ui.main.MainViewModel
import pl.evtatro.mobile.ui.main.MainViewModelFactory
import pl.evtatro.mobile.util.NetworkResult

class PilociFragment : Fragment() {

    /**
     * Holds the binding only while the view exists: set in onCreateView and cleared in
     * onDestroyView.
     */
    private var _binding: FragmentPilociBinding? = null
    /**
     * Throws if it is read outside the view's lifetime, for example from a callback that fires
     * after onDestroyView.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: PilociViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var sessionManager: SessionManager

    // Permission launchers
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { perms ->
        if (perms[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
            // From Q on, background location is a separate permission, so it is requested after
            // fine location is granted. Older versions go straight to the GPS settings check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // This launcher is declared below, but the callback runs only after the fragment
                // is fully constructed, so the property is already initialized by then.
                backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            } else {
                checkGpsForFlight()
            }
        } else {
            // A denial of fine location ends the chain here, even if coarse location was granted.
            Toast.makeText(context, "Uprawnienia GPS są wymagane dla lotu", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The result is ignored on purpose, so a flight can start with foreground-only location
     * access.
     */
    private val backgroundLocationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // Continue whether or not background permission was granted
        checkGpsForFlight()
    }

    /**
     * Receives the outcome of the system dialog raised from checkGpsForFlight. Only RESULT_OK
     * starts the flight; a cancel does nothing and shows no message.
     */
    private val flightGpsSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // User enabled GPS, start flight
            viewModel.startFlight()
        }
    }

    // Animated glowing stroke for active flight button
    private var strokeAnimator: ObjectAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentPilociBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment's view model is scoped to this fragment, while MainViewModel is scoped to
        // the activity. Any fragment that gets it through requireActivity() therefore sees the
        // same pilotUpdate stream.
        sessionManager = SessionManager(requireContext())
        val factory = PilociViewModelFactory(sessionManager)
        viewModel = ViewModelProvider(this, factory)[PilociViewModel::class.java]

        mainViewModel = ViewModelProvider(requireActivity(),
            MainViewModelFactory(sessionManager)
        )[MainViewModel::class.java]

        val userFunction = sessionManager.getUserFunction()
        val userRole = sessionManager.getUserRole()
        // Exact string matches only; a null or different function or role gives false. If neither
        // check passes, the button keeps the visibility set in the layout.
        val isPilot = userFunction == "pilot"
        val isAdmin = userRole == "admin"

        // Show "Lot" button only for pilots and admins
        if (isPilot || isAdmin) {
            binding.btnLot.visibility = View.VISIBLE
        }

        // Lot button click handler
        binding.btnLot.setOnClickListener {
            // A status that has not loaded yet counts as "not on flight", so a tap takes the start
            // path.
            val status = viewModel.userStatus.value
            if (status?.isOnFlight == true) {
                AlertDialog.Builder(requireContext())
                    .setTitle("Zakończ lot")
                    .setMessage("Czy na pewno chcesz zakończyć lot?")
                    .setPositiveButton("Tak") { _, _ ->
                        stopFlightService()
                        // The GPS service is stopped first, so location tracking ends even if the
                        // end-flight request later fails.
                        viewModel.endFlight()
                    }
                    .setNegativeButton("Nie", null)
                    .show()
            } else {
                requestLocationAndStartFlight()
            }
        }

        // Setup swipe refresh
        binding.swipeRefresh.setOnRefreshListener {
            viewModel.refresh()
        }

        // Observe pilot data
        viewModel.pilociData.observe(viewLifecycleOwner) { result ->
            binding.swipeRefresh.isRefreshing = false
            when (result) {
                is NetworkResult.Success -> {
                    // Companies are not shown to pilots
                    if (!isPilot) {
                        renderCompanies(result.data)
                    }
                }
                is NetworkResult.Error -> {
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                }
                is NetworkResult.Loading -> { }
            }
        }

        // Observe user status for lot button
        viewModel.userStatus.observe(viewLifecycleOwner) { status ->
            if (status != null) {
                // A null status is ignored, so the button keeps its last style.
                updateLotButton(status.isOnFlight)
            }
        }

        // Observe flight started
        viewModel.flightStarted.observe(viewLifecycleOwner) { started ->
            if (started) {
                // Only a true value acts. This is the last step of the start chain that begins in
                // requestLocationAndStartFlight.
                startFlightService()
            }
        }

        // Observe remote flight end
        viewModel.flightRemoteEnded.observe(viewLifecycleOwner) { ended ->
            if (ended) {
                stopFlightService()
                Toast.makeText(context, "Lot został zakończony zdalnie", Toast.LENGTH_LONG).show()
                // Called after the stop and the toast so the view model can reset the flag.
                // LiveData hands its current value to each new observer, so a flag left true would
                // be handled again.
                viewModel.clearRemoteEnded()
            }
        }

        // Observe shared fires
        viewModel.sharedFires.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                FireListHelper.renderSharedFires(
                    requireActivity(), binding.llSharedFires,
                    binding.tvSharedFiresHeader, result.data
                )
            }
        }

        // Refresh on pilot updates
        mainViewModel.pilotUpdate.observe(viewLifecycleOwner) {
            // The emitted value is not used; any update just triggers a reload of the pilots data.
            viewModel.refresh()
        }

        // Start polling
        viewModel.startPolling()
    }

    private fun updateLotButton(isOnFlight: Boolean) {
        // Cancelling the previous animator first keeps repeated status updates from stacking
        // infinite animators on the same drawable.
        strokeAnimator?.cancel()
        strokeAnimator = null

        if (isOnFlight) {
            binding.btnLot.setTextColor(Color.WHITE)
            binding.btnLot.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#3B82F6"))
            // Red border with glowing opacity animation
            binding.btnLot.strokeColor = ColorStateList.valueOf(Color.parseColor("#EF4444"))
            // Converts 3 dp to pixels and truncates. With a density of 2.75, 3 × 2.75 = 8.25,
            // which gives 8 px.
            binding.btnLot.strokeWidth = (3 * resources.displayMetrics.density).toInt()

            // The glow runs only when the background is a GradientDrawable. Otherwise the red
            // stroke stays static.
            val drawable = binding.btnLot.background as? GradientDrawable
            if (drawable != null) {
                // Animates the drawable's property named strokeColor between opaque red and a
                // translucent version of the same red.
                strokeAnimator = ObjectAnimator.ofObject(
                    drawable, "strokeColor", ArgbEvaluator(),
                    Color.parseColor("#EF4444"),
                    Color.parseColor("#33EF4444")
                ).apply {
                    // 1500 ms each way with REVERSE, so one full fade out and back takes 3000 ms,
                    // and INFINITE repeats it until cancel().
                    duration = 1500
                    repeatMode = ObjectAnimator.REVERSE
                    repeatCount = ObjectAnimator.INFINITE
                    start()
                }
            }
        } else {
            // The idle style is outlined: blue text and stroke on a transparent fill, with the
            // same stroke width as the active style.
            binding.btnLot.setTextColor(Color.parseColor("#3B82F6"))
            binding.btnLot.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            binding.btnLot.strokeColor = ColorStateList.valueOf(Color.parseColor("#3B82F6"))
            binding.btnLot.strokeWidth = (3 * resources.displayMetrics.density).toInt()
        }
    }

    private fun requestLocationAndStartFlight() {
        // Checks grants in the same order as the launcher callbacks. If everything is already
        // granted, no permission prompt appears. If only background is missing on Q and later,
        // just that one is requested.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            } else {
                checkGpsForFlight()
            }
        } else {
            // Coarse location is requested along with fine, but the callback looks only at the
            // fine grant.
            locationPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }

    private fun checkGpsForFlight() {
        // The high-accuracy request with a 1000 ms interval is used here only to tell the settings
        // client what the flight needs. setAlwaysShow(true) asks for the enable-location dialog to
        // be shown.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).build()
        val settingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)
            .build()
        val client = LocationServices.getSettingsClient(requireActivity())

        // Two paths reach startFlight: directly, when settings already satisfy the request, or
        // through flightGpsSettingsLauncher after the user accepts the resolution dialog.
        client.checkLocationSettings(settingsRequest)
            .addOnSuccessListener { viewModel.startFlight() }
            .addOnFailureListener { e ->
                if (e is ResolvableApiException) {
                    try {
                        flightGpsSettingsLauncher.launch(
                            IntentSenderRequest.Builder(e.resolution.intentSender).build()
                        )
                    } catch (_: IntentSender.SendIntentException) {
                        // Launching the resolution can fail with SendIntentException; the flight
                        // is then not started.
                        Toast.makeText(context, "Nie można otworzyć ustawień GPS", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // A failure that cannot be resolved in-app only shows a hint; the flight is
                    // not started.
                    Toast.makeText(context, "Włącz GPS w ustawieniach telefonu", Toast.LENGTH_SHORT).show()
                }
            }
    }

    private fun startFlightService() {
        // Falls back to 120 when the view model has no interval value yet. The value is passed to
        // the service under the key flight_gps_interval.
        val interval = viewModel.gpsInterval.value ?: 120
        val intent = Intent(requireContext(), FlightGpsService::class.java).apply {
            putExtra("flight_gps_interval", interval)
        }
        // Starting a foreground service obliges the service itself to call startForeground shortly
        // after it is started.
        ContextCompat.startForegroundService(requireContext(), intent)
    }

    private fun stopFlightService() {
        // Stopping a service that is not running has no effect, so this can be called on both the
        // local and the remote end paths.
        requireContext().stopService(Intent(requireContext(), FlightGpsService::class.java))
    }

    private fun renderCompanies(companies: List<PilotCompanyDto>) {
        // The container is emptied on every render, so each poll or refresh rebuilds the list
        // instead of appending duplicates.
        binding.llPilotCompanies.removeAllViews()
        val density = resources.displayMetrics.density

        for (company in companies) {
            val card = LayoutInflater.from(context).inflate(
                R.layout.item_company_card, binding.llPilotCompanies, false)

            val tvCompanyName = card.findViewById<TextView>(R.id.tvCompanyName)
            val llUsers = card.findViewById<LinearLayout>(R.id.llUsers)
            val tvEmpty = card.findViewById<TextView>(R.id.tvEmpty)

            tvCompanyName.text = company.name

            // Sort: pilots on flight first, then off flight
            val pilots = company.pilots
            val onFlight = pilots.filter { it.isOnFlight }
            val offFlight = pilots.filter { !it.isOnFlight }
            // A stable partition: for [A off, B on, C off] it yields [B, A, C], keeping the
            // original order inside each group.
            val sorted = onFlight + offFlight

            // A company with no pilots shows the "Brak pilotów" text in place of the list.
            if (sorted.isEmpty()) {
                llUsers.visibility = View.GONE
                tvEmpty.visibility = View.VISIBLE
                tvEmpty.text = "Brak pilotów"
            } else {
                tvEmpty.visibility = View.GONE

                sorted.forEachIndexed { index, pilot ->
                    val row = LinearLayout(context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        setPadding(0, (8 * density).toInt(), 0, (8 * density).toInt())
                        // Pilots not on a flight are drawn at half opacity.
                        if (!pilot.isOnFlight) alpha = 0.5f
                    }

                    // A divider goes before every row except the first, so n pilots get n − 1
                    // dividers.
                    if (index > 0) {
                        val divider = View(context).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, (1 * density).toInt()
                            )
                            setBackgroundColor(resources.getColor(R.color.divider, null))
                        }
                        llUsers.addView(divider)
                    }

                    // Blue dot for active flight
                    if (pilot.isOnFlight) {
                        // Only pilots on a flight get the 10 dp dot; other rows start directly
                        // with the name column.
                        val dot = View(context).apply {
                            val size = (10 * density).toInt()
                            layoutParams = LinearLayout.LayoutParams(size, size).apply {
                                marginEnd = (12 * density).toInt()
                            }
                            val dotDrawable = GradientDrawable().apply {
                                shape = GradientDrawable.OVAL
                                setColor(Color.parseColor("#3B82F6"))
                            }
                            background = dotDrawable
                        }
                        row.addView(dot)
                    }

                    val nameColumn = LinearLayout(context).apply {
                        orientation = LinearLayout.VERTICAL
                        // Width 0 with weight 1 makes the name column take all space left over by
                        // the dot and the button column.
                        layoutParams = LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
                        )
                    }
                    val tvName = TextView(context).apply {
                        text = pilot.name
                        setTextColor(this.resources.getColor(R.color.on_surface, null))
                        textSize = 15f
                        setTypeface(typeface, Typeface.BOLD)
                    }
                    nameColumn.addView(tvName)

                    // An empty phone string adds no phone line.
                    if (pilot.phone.isNotEmpty()) {
                        val tvPhone = TextView(context).apply {
                            text = pilot.phone
                            setTextColor(this.resources.getColor(R.color.text_secondary, null))
                            textSize = 13f
                            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                            setOnClickListener {
                                // ACTION_DIAL opens the dialer with the number filled in and does
                                // not place the call itself.
                                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${pilot.phone}"))
                                startActivity(intent)
                            }
                        }
                        nameColumn.addView(tvPhone)
                    }
                    row.addView(nameColumn)

                    // Share & End Flight buttons for active flights (elevated or user-managing rights, not dyrektor/nadlesniczy)
                    if (pilot.isOnFlight && (sessionManager.hasElevatedRights() || sessionManager.canManageUsers())) {
                        val excludedRoles = listOf("dyrektor", "nadlesniczy")
                        // A second check removes the buttons for the two excluded roles, even when
                        // they hold those rights.
                        if (sessionManager.getUserRole() !in excludedRoles) {
                            val btnColumn = LinearLayout(context).apply {
                                orientation = LinearLayout.VERTICAL
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    marginStart = (8 * density).toInt()
                                }
                            }
                            val btnShare = MaterialButton(requireContext()).apply {
                                text = "Udostępnij"
                                textSize = 10f
                                setBackgroundColor(Color.parseColor("#3B82F6"))
                                setTextColor(Color.WHITE)
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                ).also { it.bottomMargin = (4 * density).toInt() }
                                // Each button captures its own row's pilot id.
                                setOnClickListener { showShareDialog(pilot.id) }
                            }
                            btnColumn.addView(btnShare)

                            val btnEndFlight = MaterialButton(requireContext()).apply {
                                text = "Zakończ"
                                textSize = 10f
                                setBackgroundColor(resources.getColor(R.color.danger, null))
                                setTextColor(Color.WHITE)
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                setOnClickListener {
                                    // Ends the listed pilot's flight through adminEndFlight. It
                                    // does not stop the GPS service on this device, which belongs
                                    // to the local flight.
                                    AlertDialog.Builder(requireContext())
                                        .setTitle("Zakończ lot")
                                        .setMessage("Zakończyć lot pilota ${pilot.name}?")
                                        .setPositiveButton("Tak") { _, _ ->
                                            viewModel.adminEndFlight(pilot.id)
                                        }
                                        .setNegativeButton("Nie", null)
                                        .show()
                                }
                            }
                            btnColumn.addView(btnEndFlight)
                            row.addView(btnColumn)
                        }
                    }

                    llUsers.addView(row)
                }
            }

            binding.llPilotCompanies.addView(card)
        }
    }

    /**
     * Each tap replaces the observer, so only one is active at a time. The list held before
     * loading is remembered so that the value LiveData replays to the new observer is skipped by
     * identity. The observer stays attached until the next tap or view destruction, so any later
     * new list also opens a dialog.
     */
    private fun showShareDialog(pilotId: Int) {
        // One observer at a time, and the previous pilot's list still held is not this pilot's.
        viewModel.shareTargets.removeObservers(viewLifecycleOwner)
        val previous = viewModel.shareTargets.value
        viewModel.loadShareTargets(pilotId)
        viewModel.shareTargets.observe(viewLifecycleOwner) { targets ->
            if (targets === previous) return@observe
            if (targets.isNotEmpty()) {
                // The names array has the same order as targets, so the tapped index selects the
                // matching target id.
                val names = targets.map { it.name }.toTypedArray()
                AlertDialog.Builder(requireContext())
                    .setTitle("Udostępnij pilota")
                    .setItems(names) { _, which ->
                        viewModel.sharePilot(pilotId, targets[which].id)
                        Toast.makeText(context, "Udostępniono dla ${targets[which].name}", Toast.LENGTH_SHORT).show()
                    }
                    .setNegativeButton("Anuluj", null)
                    .show()
            } else {
                // An empty list that is a new object, not the skipped previous one, gives this
                // message instead of a dialog.
                Toast.makeText(context, "Brak dostępnych RDLP do udostępnienia", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroyView() {
        // The animator is cancelled and polling stopped before the binding is cleared, and super
        // is called last.
        strokeAnimator?.cancel()
        viewModel.stopPolling()
        _binding = null
        super.onDestroyView()
    }
}
