/*
 * Exercises the map tab: the lists and osmdroid overlays built from the server's fires and from
 * patrol and flight trails, the popups opened from list rows and map touches, fitting the view to
 * all points, and refreshing from polls. Server data is seeded through api calls made as several
 * users. openMap then logs in, switches MainActivity to the map tab and stores the fragment's root
 * in view, which the map property and the text helper read. Touches are replayed as MotionEvents
 * at the pixel that a GeoPoint projects to.
 */
package pl.evtatro.mobile.ui

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.evtatro.mobile.R
import pl.evtatro.mobile.ServerTest
import pl.evtatro.mobile.data.model.FireReportRequest
import pl.evtatro.mobile.data.model.GpsPointRequest
import pl.evtatro.mobile.data.model.ShareFireRequest
import pl.evtatro.mobile.ui.main.MainActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class MapaTest : ServerTest() {

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Touches the map at a point, as a finger does: down, then (for a tap) up. */
    private fun MapView.touch(p: GeoPoint, up: Boolean) {
        // The point is projected with the map's current projection, so the map must already be
        // laid out and positioned.
        val px = projection.toPixels(p, null)
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x.toFloat(), px.y.toFloat(), 0))
        // Without the up event only a down is sent, and the second of looper time below gives a
        // long-press timer room to fire.
        if (up) dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px.x.toFloat(), px.y.toFloat(), 0))
        // Idling also runs any delayed work that the touch posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Set by openMap, so reading map or view before openMap has run throws.
     */
    private lateinit var view: View
    /**
     * Looked up on every access, so it always reflects the current fragment view.
     */
    private val map get() = view.findViewById<MapView>(R.id.mapView)

    private fun openMap(login: String): MainActivity {
        loginAs(login)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.navMapa.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the tab switch is idled through, the map fragment is the navigation host's primary
        // child.
        view = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!.requireView()
        // Turns off tile downloads for the map.
        map.setUseDataConnection(false)
        return main
    }

    @Test
    fun mapShowsFiresAndTrailsWithPopups() {
        // Seeds two-point trails for one patrol and one flight, a confirmed fire that koordynator2
        // reports and shares, and two fires from dyzurny: one confirmed and one suspicion.
        runBlocking {
            loginAs("patrol"); api.patrolStart()
            api.sendGps(GpsPointRequest(52.10, 21.10, 5f)); api.sendGps(GpsPointRequest(52.12, 21.14, 5f))
            loginAs("pilot"); api.flightStart()
            api.sendFlightGps(GpsPointRequest(52.20, 21.30, null)); api.sendFlightGps(GpsPointRequest(52.25, 21.40, null))
            loginAs("koordynator2")
            api.reportFire(FireReportRequest("Leśnictwo K", "5b", 51.5, 21.2, null, "confirmed"))
            api.shareFire(1, ShareFireRequest(3))
            loginAs("dyzurny")
            api.reportFire(FireReportRequest("Leśnictwo A", "12a", 52.05, 21.05, null, "confirmed"))
            api.reportFire(FireReportRequest("Leśnictwo B", "7c", 52.0, 21.0, null, "suspicion"))
        }
        val main = openMap("koordynator")
        // For koordynator the layer button and layer panel stay hidden.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.btnLayers, R.id.layerPanel).map { view.findViewById<View>(it).visibility })
        // The pilots and shared headers are awaited as the sign that polled data has been drawn.
        waitFor("map data") { view.text(R.id.tvPilotsHeader) == "Piloci (1)" && view.text(R.id.tvSharedHeader) == "Udostępnione (1)" }

        assertEquals(listOf("Potwierdzone (1)", "Podejrzenia (1)", "Aktywne patrole (1)"),
            listOf(R.id.tvConfirmedHeader, R.id.tvSuspicionHeader, R.id.tvPatrolsHeader).map { view.text(it) })
        val rows = listOf(R.id.colConfirmed, R.id.colSuspicion, R.id.colShared, R.id.colPatrols, R.id.colPilots)
            .map { view.findViewById<LinearLayout>(it).getChildAt(0) as TextView }
        // Only the text after the first space is compared. The rows are the first entries of the
        // confirmed, suspicion and shared columns, in that order.
        assertEquals(listOf("Leśnictwo A", "Leśnictwo B", "Leśnictwo K"), rows.take(3).map { it.text.toString().substringAfter(' ') })
        assertEquals(listOf("Piotr Patrolowy — Nadleśnictwo Celestynów", "Paweł Lotny — Nadleśnictwo Garwolin"),
            rows.drop(3).map { it.text.toString() })
        val lines = map.overlays.filterIsInstance<Polyline>()
        // Each trail becomes one Polyline holding its two sent points, coloured primary for the
        // patrol and info for the flight.
        assertEquals(listOf(2, 2), lines.map { it.actualPoints.size })
        assertEquals(listOf(main.getColor(R.color.primary), main.getColor(R.color.info)), lines.map { it.outlinePaint.color })
        val markers = map.overlays.filterIsInstance<Marker>()
        // Markers follow the order confirmed, suspicion, shared. The shared fire's fill is a fixed
        // ARGB value rather than a theme colour.
        assertEquals(listOf(GeoPoint(52.05, 21.05), GeoPoint(52.0, 21.0), GeoPoint(51.5, 21.2)), markers.map { it.position })
        assertEquals(listOf(main.getColor(R.color.fire_confirmed), main.getColor(R.color.fire_suspicion), 0xFFA855F7.toInt()),
            markers.map { (it.icon as GradientDrawable).color!!.defaultColor })

        // A row opens the popup; copy, BDL link, close.
        rows[1].performClick()
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("Podejrzenie pożaru", popup.findViewById<TextView>(R.id.tvPopupTitle).text.toString())
        // The popup shows coordinates with six decimals, while the copy below puts the raw doubles
        // 52.0, 21.0 on the clipboard.
        assertTrue(popup.findViewById<TextView>(R.id.tvPopupContent).text.contains("Leśnictwo: Leśnictwo B\nAdres: 7c\nWGS84: 52.000000, 21.000000"))
        popup.findViewById<View>(R.id.btnPopupCopy).performClick()
        assertEquals("52.0, 21.0", main.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("Skopiowano współrzędne", ShadowToast.getTextOfLatestToast())
        popup.findViewById<View>(R.id.btnPopupBdl).performClick()
        // The BDL link puts longitude first: the point 52.0, 21.0 becomes location=21.0,52.0.
        assertEquals("https://www.bdl.lasy.gov.pl/portal/mapy?location=21.0,52.0", shadowOf(main).nextStartedActivity.dataString)
        popup.findViewById<View>(R.id.btnPopupClose).performClick()
        assertTrue(!popup.isShowing)
        // rows[4] is the pilot row. Its popup is titled for a flight and shows the last sent
        // point, 52.25, 21.40.
        rows[4].performClick()
        assertEquals("Lot", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvPopupTitle).text.toString())
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvPopupContent).text.contains("WGS84: 52.250000, 21.400000"))
        ShadowDialog.getLatestDialog().dismiss()

        // Fit bounds brings every point into view.
        view.findViewById<View>(R.id.btnFitBounds).performClick()
        // Two seconds of looper time let the fit finish before the bounding box is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val box = map.boundingBox
        // Every marker and every trail point must lie inside the box. The zoom must also exceed 8,
        // unlike the 6.0 left in place when there are no points.
        assertTrue(box.toString(), (markers.map { it.position } + lines.flatMap { it.actualPoints }).all { box.contains(it) })
        assertTrue(map.zoomLevelDouble > 8)

        // A tap on a marker opens its popup; a long press opens the fire report dialog.
        map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
        // markers[2] is the shared fire, so its popup names who shared it.
        map.touch(markers[2].position, true)
        val shared = ShadowDialog.getLatestDialog()
        assertEquals("POTWIERDZONY POŻAR", shared.findViewById<TextView>(R.id.tvPopupTitle).text.toString())
        assertTrue(shared.findViewById<TextView>(R.id.tvPopupContent).text.contains("Udostępnił: Krystyna Koordynatorka"))
        shared.dismiss()
        // A down with no up on empty ground is held through the idle and counts as a long press,
        // which opens the report bottom sheet.
        map.touch(GeoPoint(52.3, 20.9), false)
        assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialog)
    }

    @Test
    fun mapFollowsPollsAndLeavesPointlessEntriesOffTheMap() {
        runBlocking {
            // A suspicion without coordinates and a patrol with no GPS point yet each produce a
            // list entry but nothing to draw.
            loginAs("dyzurny"); api.reportFire(FireReportRequest("Leśnictwo C", "3d", null, null, null, "suspicion"))
            loginAs("patrol"); api.patrolStart()
        }
        openMap("koordynator")
        waitFor("map data") { view.text(R.id.tvSuspicionHeader) == "Podejrzenia (1)" && view.text(R.id.tvPatrolsHeader) == "Aktywne patrole (1)" }
        assertEquals(1, map.overlays.size) // only the long-press overlay: no point, no marker or line
        view.findViewById<View>(R.id.btnFitBounds).performClick()
        // With no points to fit, the fit button leaves the zoom at exactly 6.0.
        assertEquals(6.0, map.zoomLevelDouble, 0.0)
        view.findViewById<LinearLayout>(R.id.colSuspicion).getChildAt(0).performClick()
        val popup = ShadowDialog.getLatestDialog()
        // The copy and BDL buttons are hidden for a fire that has no coordinates.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.btnPopupCopy, R.id.btnPopupBdl).map { popup.findViewById<View>(it).visibility })
        popup.dismiss()

        // The fire is confirmed and the patrol sends a point: the next poll moves and draws them.
        runBlocking {
            // Confirms the suspicion reported above, and the patrol then sends its first point.
            loginAs("dyzurny"); api.confirmFire(1)
            loginAs("patrol"); api.sendGps(GpsPointRequest(52.1, 21.1, null))
        }
        // Switches back to the screen's own user before the polls run.
        loginAs("koordynator")
        // Fifteen seconds of looper time let the periodic poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        waitFor("poll") { map.overlays.filterIsInstance<Polyline>().size == 1 }
        // The fire has moved from the suspicion count to the confirmed count.
        assertEquals(listOf("Potwierdzone (1)", "Podejrzenia (0)"), listOf(R.id.tvConfirmedHeader, R.id.tvSuspicionHeader).map { view.text(it) })
    }
}
