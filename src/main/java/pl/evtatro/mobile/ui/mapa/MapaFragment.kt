/*
 * Shows an osmdroid map with own fires, shared fires, patrol trails and flight trails, plus an
 * info panel that lists each group with its count. MapaViewModel supplies the four lists as
 * LiveData. The fragment starts its polling in onResume and stops it in onPause. Each successful
 * result replaces one cached list and rebuilds the whole map and panel from all four. Markers,
 * trails and panel rows open a single info dialog, which offers copy and map buttons when there
 * are coordinates. The screen also opens a fire report on long press, centres on the device
 * location, fits all data into view and searches places with Geocoder.
 */
package pl.evtatro.mobile.ui.mapa

import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.location.LocationServices

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.model.ActiveTrailDto
import pl.evtatro.mobile.data.model.FireReportDto
import pl.evtatro.mobile.data.model.FlightActiveTrailDto
import pl.evtatro.mobile.data.model.TrailPointDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.databinding.FragmentMapaBinding
import pl.evtatro.mobile.databinding.PopupMapInfoBinding
import pl.evtatro.mobile.ui.common.FireReportDialog
import pl.evtatro.mobile.util.DateUtils
import pl.evtatro.mobile.util.NetworkResult
import java.util.Locale

class MapaFragment : Fragment() {

    /**
     * Set to null in onDestroyView, so the fragment holds no view while it has none, for example
     * on the back stack.
     */
    private var _binding: FragmentMapaBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: MapaViewModel
    private lateinit var sessionManager: SessionManager

    // Last successful data of each kind. The map and the info panel are redrawn from all four.
    private var fires: List<FireReportDto> = emptyList()
    private var sharedFires: List<FireReportDto> = emptyList()
    private var trails: List<ActiveTrailDto> = emptyList()
    private var flightTrails: List<FlightActiveTrailDto> = emptyList()

    /**
     * Holds at most one dialog: showPopup closes it before opening another, and onDestroyView
     * closes it so it does not outlive the view.
     */
    private var popupDialog: Dialog? = null

    // Permission launcher for location (my-location button and the fire report dialog)
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
            // Only a grant of fine location centres the map; coarse alone does nothing here.
            centerOnMyLocation()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMapaBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireContext())

        val factory = MapaViewModelFactory(sessionManager)
        // Scoped to this fragment, so the cached results and polling state live as long as the
        // fragment, not the activity.
        viewModel = ViewModelProvider(this, factory)[MapaViewModel::class.java]

        // Map layers have no sources in this app, so their controls stay hidden.
        binding.btnLayers.visibility = View.GONE
        binding.layerPanel.visibility = View.GONE

        // Map setup: OSM tiles, Poland in view
        binding.mapView.setTileSource(TileSourceFactory.MAPNIK)
        binding.mapView.setMultiTouchControls(true)
        // Zoom and centre are set only when the view is created; redraw never touches them, so
        // later updates keep the user's view.
        binding.mapView.controller.setZoom(6.0)
        binding.mapView.controller.setCenter(GeoPoint(52.0, 19.0))

        binding.btnFitBounds.setOnClickListener { fitBounds() }

        binding.btnMyLocation.setOnClickListener {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
                centerOnMyLocation()
            } else {
                // Both fine and coarse are requested, but the callback above only acts on fine.
                locationPermissionLauncher.launch(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                )
            }
        }

        setupPlaceSearch()

        // Observe own fires
        viewModel.fires.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                // Loading and error results skip this block, so the map keeps showing the last
                // good list.
                fires = result.data
                redraw()
            }
        }

        // Observe shared fires
        viewModel.sharedFires.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                sharedFires = result.data
                redraw()
            }
        }

        // Observe patrol trails
        viewModel.trails.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                trails = result.data
                redraw()
            }
        }

        // Observe flight trails
        viewModel.flightTrails.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                flightTrails = result.data
                redraw()
            }
        }

        // Draws the panel and the long-press overlay before any data arrives. The cached lists
        // belong to the fragment, not the view, so after the view is recreated the old data shows
        // at once.
        redraw()
    }

    override fun onResume() {
        super.onResume()
        // The map must get the fragment's resume and pause calls to start and stop its own work.
        binding.mapView.onResume()
        // Paired with stopPolling in onPause.
        viewModel.startPolling()
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopPolling()
        binding.mapView.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes any open popup so a dialog tied to this view does not stay open after the view is
        // gone.
        popupDialog?.dismiss()
        popupDialog = null
        // Lets osmdroid release the map's resources before the binding is dropped.
        binding.mapView.onDetach()
        _binding = null
    }

    // ── Map and info panel ──

    /**
     * Rebuilds every overlay and every panel row from the last received data.
     */
    private fun redraw() {
        val map = binding.mapView
        val ctx = requireContext()
        // Nothing is updated in place: every redraw clears all overlays and builds new markers,
        // lines and the long-press overlay.
        map.overlays.clear()

        // Long press anywhere on the map opens the fire report dialog. Added first, so markers and
        // trails above it get taps before it.
        map.overlays.add(MapEventsOverlay(object : MapEventsReceiver {
            // Single taps stay unhandled here.
            override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean = false
            override fun longPressHelper(p: GeoPoint?): Boolean {
                if (p == null) return false
                // The dialog gets the same permission launcher, so a location grant given from it
                // also reaches the callback above and centres the map.
                FireReportDialog.show(requireActivity(), sessionManager, locationPermissionLauncher)
                return true
            }
        }))

        // Trails first, so markers are drawn on top of them
        for (trail in trails) {
            // A trail with null or no points draws no line, since addTrail returns early, but it
            // is still counted and listed in the panel.
            addTrail(trail.points.orEmpty(), ctx.getColor(R.color.primary)) { showTrailPopup("Patrol", trail.user, trail.company, trail.startedAt, trail.points.orEmpty()) }
        }
        for (trail in flightTrails) {
            addTrail(trail.points.orEmpty(), ctx.getColor(R.color.info)) { showTrailPopup("Lot", trail.user, trail.company, trail.startedAt, trail.points.orEmpty()) }
        }

        // Only the exact string "confirmed" counts as confirmed, as in FireListHelper.
        val confirmed = fires.filter { it.type == "confirmed" }
        // Any type other than exactly confirmed is drawn and listed as a suspicion.
        val suspicion = fires.filter { it.type != "confirmed" }
        for (fire in confirmed) addFireMarker(fire, ctx.getColor(R.color.fire_confirmed), false)
        for (fire in suspicion) addFireMarker(fire, ctx.getColor(R.color.fire_suspicion), false)
        // Shared fires are added last, so they are drawn above own fires. They all get one fixed
        // colour whatever their type, and shared = true makes their popup show the sharer.
        for (fire in sharedFires) addFireMarker(fire, Color.parseColor("#A855F7"), true)

        // Makes the map redraw with the new overlay list.
        map.invalidate()

        // Info panel columns
        // Header labels as in the layout, followed by the count, e.g. "Potwierdzone (2)".
        binding.tvConfirmedHeader.text = "${getString(R.string.potwierdzone)} (${confirmed.size})"
        binding.tvSuspicionHeader.text = "${getString(R.string.podejrzenia)} (${suspicion.size})"
        binding.tvSharedHeader.text = "Udostępnione (${sharedFires.size})"
        binding.tvPatrolsHeader.text = "${getString(R.string.aktywne_patrole)} (${trails.size})"
        binding.tvPilotsHeader.text = "${getString(R.string.nav_piloci)} (${flightTrails.size})"

        // Each row pairs a label with the same popup as the marker, so fires with no coordinates,
        // which get no marker, can still be opened from the panel.
        fillColumn(binding.colConfirmed, confirmed.map { fire -> fireRowText(fire) to { showFirePopup(fire, false) } })
        fillColumn(binding.colSuspicion, suspicion.map { fire -> fireRowText(fire) to { showFirePopup(fire, false) } })
        fillColumn(binding.colShared, sharedFires.map { fire -> fireRowText(fire) to { showFirePopup(fire, true) } })
        fillColumn(binding.colPatrols, trails.map { trail ->
            "${trail.user} — ${trail.company}" to { showTrailPopup("Patrol", trail.user, trail.company, trail.startedAt, trail.points.orEmpty()) }
        })
        fillColumn(binding.colPilots, flightTrails.map { trail ->
            "${trail.user} — ${trail.company}" to { showTrailPopup("Lot", trail.user, trail.company, trail.startedAt, trail.points.orEmpty()) }
        })
    }

    /**
     * Draws a fire as a coloured dot with a white ring, sized in dp. For example, at density 2.0
     * the dot is 36 px across with a 4 px ring.
     */
    private fun addFireMarker(fire: FireReportDto, color: Int, shared: Boolean) {
        // Fires reported by forest address only have no point on the map.
        if (fire.latitude == null || fire.longitude == null) return
        val map = binding.mapView
        val density = resources.displayMetrics.density
        val size = (18 * density).toInt()
        val dot = GradientDrawable()
        dot.shape = GradientDrawable.OVAL
        dot.setSize(size, size)
        dot.setColor(color)
        dot.setStroke((2 * density).toInt(), Color.WHITE)

        val marker = Marker(map)
        marker.position = GeoPoint(fire.latitude, fire.longitude)
        marker.icon = dot
        // The centre anchor puts the middle of the dot on the fire's position instead of the
        // icon's bottom edge.
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
        marker.setOnMarkerClickListener { _, _ ->
            showFirePopup(fire, shared)
            // Returning true consumes the tap, so overlays below the marker do not also handle it.
            true
        }
        map.overlays.add(marker)
    }

    private fun addTrail(points: List<TrailPointDto>, color: Int, onClick: () -> Unit) {
        if (points.isEmpty()) return
        val map = binding.mapView
        val line = Polyline(map)
        line.setPoints(points.map { GeoPoint(it.lat, it.lng) })
        line.outlinePaint.color = color
        // The width is 4 dp, so at density 2.0 the line is 8 px wide.
        line.outlinePaint.strokeWidth = 4 * resources.displayMetrics.density
        line.setOnClickListener { _, _, _ ->
            onClick()
            true
        }
        map.overlays.add(line)
    }

    /**
     * Replaces a column's rows with one clickable TextView per label and action, and an empty list
     * leaves the column empty. The padding is 4 dp above and below, which is 12 px at density 3.0.
     */
    private fun fillColumn(column: LinearLayout, rows: List<Pair<String, () -> Unit>>) {
        column.removeAllViews()
        val density = resources.displayMetrics.density
        for ((text, onClick) in rows) {
            val tv = TextView(requireContext())
            tv.text = text
            tv.textSize = 12f
            tv.setTextColor(requireContext().getColor(R.color.on_surface))
            tv.setPadding(0, (4 * density).toInt(), 0, (4 * density).toInt())
            tv.setOnClickListener { onClick() }
            column.addView(tv)
        }
    }

    private fun fireRowText(fire: FireReportDto): String {
        // The forestry name is shown when present; otherwise the company name follows the time.
        val place = fire.lesnictwo.ifEmpty { fire.company }
        return "${DateUtils.formatTime(fire.createdAt)} $place"
    }

    /**
     * Gathers the coordinates of every fire, own and shared, and every trail point, then zooms to
     * the box holding them all. With no points the map stays where it is.
     */
    private fun fitBounds() {
        val points = ArrayList<GeoPoint>()
        for (fire in fires + sharedFires) {
            if (fire.latitude != null && fire.longitude != null) points.add(GeoPoint(fire.latitude, fire.longitude))
        }
        for (trail in trails) trail.points.orEmpty().forEach { points.add(GeoPoint(it.lat, it.lng)) }
        for (trail in flightTrails) trail.points.orEmpty().forEach { points.add(GeoPoint(it.lat, it.lng)) }
        if (points.isEmpty()) return
        val box = BoundingBox.fromGeoPointsSafe(points)
        // The zoom cap keeps a single point (a box with no size) from zooming in all the way.
        binding.mapView.zoomToBoundingBox(box, true, (48 * resources.displayMetrics.density).toInt(), 16.0, null)
    }

    // ── Popup ──

    private fun showFirePopup(fire: FireReportDto, shared: Boolean) {
        // Shared fires always get the confirmed title, whatever their type.
        val isConfirmed = shared || fire.type == "confirmed"
        val title = if (isConfirmed) "POTWIERDZONY POŻAR" else "Podejrzenie pożaru"

        val content = StringBuilder("${fire.user} — ${fire.company}, ${fire.function}")
        // A missing sharer leaves the label with nothing after it.
        if (shared) content.append("\nUdostępnił: ${fire.sharedBy ?: ""}")
        if (fire.lesnictwo.isNotEmpty()) content.append("\nLeśnictwo: ${fire.lesnictwo}")
        if (fire.adresLesny.isNotEmpty()) content.append("\nAdres: ${fire.adresLesny}")
        if (fire.latitude != null && fire.longitude != null) {
            // Locale.US forces a dot as the decimal separator whatever the device language, with
            // six decimals, for example 52.123456.
            content.append("\nWGS84: ${"%.6f".format(Locale.US, fire.latitude)}, ${"%.6f".format(Locale.US, fire.longitude)}")
        }
        content.append("\n${DateUtils.formatDateTime(fire.createdAt)}")

        showPopup(title, content.toString(), fire.latitude, fire.longitude)
    }

    private fun showTrailPopup(title: String, user: String, company: String, startedAt: String, points: List<TrailPointDto>) {
        // The last point is the current position.
        val last = points.lastOrNull()
        val content = StringBuilder("$user — $company")
        content.append("\nStart: ${DateUtils.formatDateTime(startedAt)}")
        if (last != null) {
            content.append("\nWGS84: ${"%.6f".format(Locale.US, last.lat)}, ${"%.6f".format(Locale.US, last.lng)}")
            if (last.time != null) content.append("\n${DateUtils.formatDateTime(last.time)}")
        }
        // A trail with no points passes null coordinates, which hides the copy and map buttons.
        showPopup(title, content.toString(), last?.lat, last?.lng)
    }

    private fun showPopup(title: String, content: String, lat: Double?, lon: Double?) {
        popupDialog?.dismiss()
        val popup = PopupMapInfoBinding.inflate(layoutInflater)
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(popup.root)
        // The panel draws its own rounded background.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        popup.tvPopupTitle.text = title
        popup.tvPopupContent.text = content

        if (lat != null && lon != null) {
            popup.btnPopupCopy.visibility = View.VISIBLE
            popup.btnPopupCopy.setOnClickListener {
                val clipboard = requireContext().getSystemService(ClipboardManager::class.java)
                // The clipboard gets each Double's default text, not the six-decimal form shown in
                // the popup.
                clipboard?.setPrimaryClip(ClipData.newPlainText("WGS84", "$lat, $lon"))
                Toast.makeText(context, "Skopiowano współrzędne", Toast.LENGTH_SHORT).show()
            }
            popup.btnPopupBdl.visibility = View.VISIBLE
            popup.btnPopupBdl.setOnClickListener {
                // Same link as FireListHelper: longitude first, then latitude.
                val bdlUrl = "https://www.bdl.lasy.gov.pl/portal/mapy?location=${lon},${lat}"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bdlUrl)))
            }
        } else {
            popup.btnPopupCopy.visibility = View.GONE
            popup.btnPopupBdl.visibility = View.GONE
        }
        popup.btnPopupClose.setOnClickListener { dialog.dismiss() }

        popupDialog = dialog
        dialog.show()
    }

    // ── Location ──

    /**
     * The caller checks ACCESS_FINE_LOCATION first. The catch covers a permission revoked in the
     * meantime.
     */
    @Suppress("MissingPermission")
    private fun centerOnMyLocation() {
        try {
            LocationServices.getFusedLocationProviderClient(requireContext())
                .lastLocation
                .addOnSuccessListener { loc ->
                    val b = _binding ?: return@addOnSuccessListener
                    // lastLocation can be null when the device has no cached fix.
                    if (loc == null) {
                        Toast.makeText(context, "Brak lokalizacji", Toast.LENGTH_SHORT).show()
                        return@addOnSuccessListener
                    }
                    // Zooms to 14, one step closer than a place search result, which uses 13.
                    b.mapView.controller.setZoom(14.0)
                    b.mapView.controller.animateTo(GeoPoint(loc.latitude, loc.longitude))
                }
                .addOnFailureListener {
                    Toast.makeText(context, "Brak lokalizacji", Toast.LENGTH_SHORT).show()
                }
        } catch (e: SecurityException) {
            Toast.makeText(context, "Brak uprawnień GPS", Toast.LENGTH_SHORT).show()
        }
    }

    // ── Place search ──

    private fun setupPlaceSearch() {
        binding.lvSearchResults.visibility = View.GONE

        binding.etPlaceSearch.setOnEditorActionListener { _, actionId, event ->
            val isEnter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_SEARCH || isEnter) {
                searchPlace(binding.etPlaceSearch.text.toString().trim())
                true
            } else {
                false
            }
        }

        binding.btnSearchClear.setOnClickListener {
            binding.etPlaceSearch.text.clear()
            // Removing the adapter drops the old results, so no stale row can be tapped.
            binding.lvSearchResults.adapter = null
            binding.lvSearchResults.visibility = View.GONE
        }
    }

    @Suppress("DEPRECATION")
    private fun searchPlace(query: String) {
        // The caller trims the query, so a blank one also ends here.
        if (query.isEmpty()) return
        // Geocoder.isPresent is false when the device has no geocoding backend, and any lookup
        // would then find nothing.
        if (!Geocoder.isPresent()) {
            Toast.makeText(context, "Wyszukiwanie niedostępne", Toast.LENGTH_SHORT).show()
            return
        }
        hideKeyboard()
        val geocoder = Geocoder(requireContext())
        viewLifecycleOwner.lifecycleScope.launch {
            // Geocoder blocks on network I/O, so it runs off the main thread.
            val results: List<Address> = withContext(Dispatchers.IO) {
                try {
                    // Asks for at most five matches. A null list or any exception, including a
                    // network error, counts as no match and shows the not-found message.
                    geocoder.getFromLocationName(query, 5) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            }
            // The coroutine belongs to the view's lifecycle, so it is cancelled with the view and
            // binding is still set when it resumes here.
            if (results.isEmpty()) {
                binding.lvSearchResults.visibility = View.GONE
                Toast.makeText(context, "Nie znaleziono", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // A result without a first address line is shown as its raw coordinates.
            val lines = results.map { it.getAddressLine(0) ?: "${it.latitude}, ${it.longitude}" }
            binding.lvSearchResults.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, lines)
            // The listener captures this search's results, so positions match the rows shown, and
            // each new search replaces both.
            binding.lvSearchResults.setOnItemClickListener { _, _, position, _ ->
                val address = results[position]
                binding.mapView.controller.setZoom(13.0)
                binding.mapView.controller.animateTo(GeoPoint(address.latitude, address.longitude))
                binding.lvSearchResults.visibility = View.GONE
            }
            binding.lvSearchResults.visibility = View.VISIBLE
        }
    }

    private fun hideKeyboard() {
        val imm = requireContext().getSystemService(InputMethodManager::class.java)
        // Hides the keyboard opened for the search field, using that field's window token.
        imm?.hideSoftInputFromWindow(binding.etPlaceSearch.windowToken, 0)
    }
}
