/*
 * Tests the patrol tab: starting and ending a patrol with PatrolGpsService, the permission and
 * location-settings checks, the per-unit patrol cards with a coordinator's end button, a report
 * answered after the screen is gone, and filling coordinates from the current location. Locations
 * are simulated through lm and fix. Each test opens the tab through openPatrole, which clears the
 * service starts recorded during setup, so later checks see only the starts the test causes. views
 * and texts flatten a view tree into its visible strings, and openLog reads the server's open
 * patrol log under its lock.
 */
package pl.evtatro.mobile.ui

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.evtatro.mobile.R
import pl.evtatro.mobile.GpsServerTest
import pl.evtatro.mobile.service.PatrolGpsService
import pl.evtatro.mobile.ui.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class PatroleTest : GpsServerTest() {

    /**
     * Returns the activity together with the patrol fragment's root view, found as the navigation
     * host's primary child after the tab click is idled.
     */
    private fun openPatrole(login: String): Pair<MainActivity, View> {
        loginAs(login)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.navPatrole.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Drops the service starts from setup, so peekNextStartedService later sees only the ones
        // the test triggers.
        shadowOf(app).clearStartedServices()
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return main to (host.childFragmentManager.primaryNavigationFragment as Fragment).requireView()
    }

    /**
     * Walks depth first with the parent before its children, so texts come out in layout-tree
     * order.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    /**
     * Counts only TextViews that are shown, meaning visible along with all their ancestors.
     */
    private fun texts(v: View) = views(v).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /**
     * Clicks the positive button of the latest dialog and idles, so its action runs before the
     * next assertion.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openLog(login: String) = synchronized(server.state) {
        // Every log's userId must resolve to a user, or the double bang throws; null means no open
        // patrol for that login.
        server.state.logs.firstOrNull { it.kind == "patrol" && it.isOpen && server.state.user(it.userId)!!.login == login }
    }

    @Test
    fun patrolSendsTrailUntilEnded() {
        val (_, view) = openPatrole("patrol")
        val btn = view.findViewById<Button>(R.id.btnPatrol)
        // The label is set once the status arrives from the server, so the test waits before
        // clicking.
        waitFor("status") { btn.text == "Rozpocznij patrol" }
        btn.performClick()
        waitFor("service start") { shadowOf(app).peekNextStartedService()?.component?.className == PatrolGpsService::class.java.name }
        val intent = shadowOf(app).nextStartedService
        // The start intent carries the value 30 under the gps_interval extra.
        assertEquals(30, intent.getIntExtra("gps_interval", 0))
        waitFor("card") { "Piotr Patrolowy" in texts(view.findViewById(R.id.llCompanies)) && btn.text == "Zakończ patrol" }

        // The service is started by hand from the recorded intent, because Robolectric only
        // records starts. One simulated fix must then reach the server as one trail point.
        Robolectric.buildService(PatrolGpsService::class.java, intent).create().startCommand(0, 1)
        shadowOf(lm).simulateLocation(fix(52.1, 21.2))
        waitFor("trail point") { openLog("patrol")?.points?.size == 1 }
        val trail = runBlocking { api.getActiveTrails().body()!! }.single()
        assertEquals("Piotr Patrolowy", trail.user)
        assertEquals(52.1 to 21.2, trail.points.single().let { it.lat to it.lng })

        btn.performClick()
        confirm()
        // Ending a patrol requires confirmation, after which the GPS service is stopped.
        assertEquals(PatrolGpsService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        waitFor("ended") { openLog("patrol") == null && btn.text == "Rozpocznij patrol" }
    }

    @Test
    fun deniedPermissionOrGpsOffStartsNoPatrol() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val (main, view) = openPatrole("patrol")
        view.findViewById<Button>(R.id.btnPatrol).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        // Answers the recorded request with the same request code and all results denied, using
        // two entries for the permissions asked.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        assertEquals("Uprawnienia GPS są wymagane dla patrolu", ShadowToast.getTextOfLatestToast())

        // With permission granted but GPS still off, the tap asks for location settings, and
        // sending the recorded IntentSender opens the system settings screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        view.findViewById<Button>(R.id.btnPatrol).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(main).lastIntentSenderRequest.send()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // Neither attempt opens a patrol on the server.
        assertNull(openLog("patrol"))
    }

    @Test
    fun unitsShowPatrolsAndCoordinatorEndsAnothersPatrol() {
        // Patrols for patrol and koordynator are started through the API before any screen opens.
        for (login in listOf("patrol", "koordynator")) { loginAs(login); runBlocking { api.patrolStart() } }
        val (_, dyrView) = openPatrole("dyrektor")
        waitFor("dyrektor sees patrols") { "Piotr Patrolowy" in texts(dyrView) }
        // dyrektor sees the patrols but gets no end button.
        assertFalse("Zakończ" in texts(dyrView.findViewById(R.id.llCompanies)))

        val (_, view) = openPatrole("koordynator")
        val cards = view.findViewById<ViewGroup>(R.id.llCompanies)
        waitFor("cards") { "Zakończ" in texts(cards) }
        // The cards list each company and then its units, with Brak patroli for a unit without
        // patrols. Only Piotr Patrolowy's card has an end button; koordynator's own patrol has
        // none.
        assertEquals(listOf("RDLP Warszawa", "KOORDYNATOR", "Karol Koordynator", "600100003",
            "Nadleśnictwo Celestynów", "Piotr Patrolowy", "600100007", "Zakończ", "Nadleśnictwo Garwolin", "Brak patroli",
            "RDLP Radom", "KOORDYNATOR", "Brak patroli", "Nadleśnictwo Kozienice", "Brak patroli",
            "Nadleśnictwo Przysucha", "Brak patroli"), texts(cards))
        // single fails unless exactly one end button exists.
        views(cards).filterIsInstance<Button>().single { it.text == "Zakończ" }.performClick()
        confirm()
        waitFor("patrol ended") { openLog("patrol") == null && "Piotr Patrolowy" !in texts(cards) }
    }

    @Test
    fun reportAnsweredAfterTheScreenIsGoneIsSentWithoutACrash() {
        loginAs("patrol")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().binding.navPatrole.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val view = (host.childFragmentManager.primaryNavigationFragment as Fragment).requireView()
        // The controller, the view and the report button id go to the helper, whose list of
        // throwables must be empty.
        assertEquals(emptyList<Throwable>(), crashesOfReportFromClosedScreen(controller, view, R.id.btnReportFire))
    }

    @Test
    fun getLocationFillsCoordinates() {
        val (_, view) = openPatrole("dyzurny")
        // The fix is simulated before the tap, so a location is already available.
        shadowOf(lm).simulateLocation(fix(52.123456, 21.654321))
        view.findViewById<Button>(R.id.btnGetLocation).performClick()
        // Coordinates are written with six decimals, separated by a comma and a space.
        waitFor("coords") { view.findViewById<EditText>(R.id.etCoords).text.toString() == "52.123456, 21.654321" }
        // The button is enabled again once the coordinates are filled in.
        assertTrue(view.findViewById<Button>(R.id.btnGetLocation).isEnabled)
    }
}
