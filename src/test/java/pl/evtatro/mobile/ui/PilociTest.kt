/*
 * Robolectric tests of the pilots tab. Each test builds MainActivity as a given login, opens the
 * tab through the bottom navigation and reads the shown fragment's view tree. The helpers flatten
 * that tree into visible texts, unit cards and buttons found by their label, and read flight state
 * straight from the server's state under its lock. Flight tests start FlightGpsService by hand
 * from the intent the tab queued and feed it simulated fixes. They then poll until the server's
 * logs and the screen agree.
 */
package pl.evtatro.mobile.ui

import android.app.AlertDialog
import android.graphics.Color
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.evtatro.mobile.R
import pl.evtatro.mobile.GpsServerTest
import pl.evtatro.mobile.data.api.SocketManager
import pl.evtatro.mobile.service.FlightGpsService
import pl.evtatro.mobile.ui.main.MainActivity
import stubserver.User
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PilociTest : GpsServerTest() {

    /**
     * Logs in before the activity is built, so the tab loads with that session. After the click
     * the main looper is idled so navigation and the fragment's first layout run. The
     * started-service list is then cleared, so later checks see only services started after the
     * tab opened.
     */
    private fun openPiloci(login: String): View {
        loginAs(login)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.navPiloci.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).clearStartedServices()
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        // The nav host's current destination is its primary navigation fragment. requireView
        // throws if that fragment has no view yet, which is why the looper is idled first.
        return (host.childFragmentManager.primaryNavigationFragment as Fragment).requireView()
    }

    /**
     * Depth-first list of a view and all its descendants, parent before children. A view that is
     * not a ViewGroup yields just itself.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    /**
     * Only shown TextViews count. Button is a TextView, so button labels appear in tree order
     * among the names and phone numbers around them.
     */
    private fun texts(v: View) = views(v).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }
    /**
     * Walks the companies container depth-first and returns the first view whose findViewById
     * reaches a tvCompanyName with exactly this text. first throws NoSuchElementException when no
     * unit has that name.
     */
    private fun card(view: View, name: String) =
        views(view.findViewById(R.id.llPilotCompanies)).first { it.findViewById<TextView>(R.id.tvCompanyName)?.text == name }
    /**
     * Clicks the first Button in the subtree with this label, and throws when there is none, which
     * fails the test at the click.
     */
    private fun click(v: View, text: String) = views(v).filterIsInstance<Button>().first { it.text == text }.performClick()

    /**
     * Presses the positive button of the newest dialog, then idles so the work it posts to the
     * main thread runs before the next check.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Open flight log of the user with this id, or null once it has ended. It is read under the
     * same lock that the server's request handling takes.
     */
    private fun flying(id: Int) = synchronized(server.state) { server.state.openLog(id, "flight") }

    /**
     * True when the button's tint is exactly this colour, which the tests take as the on-flight
     * look. The !! fails if no tint list is set.
     */
    private fun onFlight(btn: View) = (btn as MaterialButton).backgroundTintList!!.defaultColor == Color.parseColor("#3B82F6")

    @Test
    fun pilotFlightSendsTrackUntilEnded() {
        val view = openPiloci("pilot")
        val btn = view.findViewById<Button>(R.id.btnLot)
        btn.performClick()
        // The tab starts the service off the main thread, so the test polls the head of the
        // started-service queue until it is FlightGpsService.
        waitFor("service start") { shadowOf(app).peekNextStartedService()?.component?.className == FlightGpsService::class.java.name }
        val intent = shadowOf(app).nextStartedService
        // 60 is expected for this login; the default 0 would mean the extra is missing.
        assertEquals(60, intent.getIntExtra("flight_gps_interval", 0))
        // Robolectric does not run started services, so the test builds one from the same intent
        // and drives onCreate and onStartCommand itself.
        Robolectric.buildService(FlightGpsService::class.java, intent).create().startCommand(0, 1)
        shadowOf(lm).simulateLocation(fix(51.9, 21.6))
        // Needs exactly one point in user 8's open flight log, so a second fix would make this
        // wait time out.
        waitFor("track point") { flying(8)?.points?.size == 1 && onFlight(btn) }
        val trail = runBlocking { api.getFlightActiveTrails().body()!! }.single()
        assertEquals(8 to 51.9, trail.userId to trail.points.single().lat)

        // A second tap on the same button asks to end the flight, and confirm accepts the dialog.
        btn.performClick()
        confirm()
        // The stop is already recorded when confirm returns, before the wait on the server's log
        // below.
        assertEquals(FlightGpsService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        waitFor("flight ended") { flying(8) == null && !onFlight(btn) }
        // A flight ended from the tab itself must not show the remote-end message.
        assertFalse(ShadowToast.showedToast("Lot został zakończony zdalnie"))
    }

    @Test
    fun flightEndedElsewhereStopsServiceAndTellsPilot() {
        val view = openPiloci("pilot")
        view.findViewById<Button>(R.id.btnLot).performClick()
        waitFor("service start") { shadowOf(app).peekNextStartedService()?.component?.className == FlightGpsService::class.java.name }
        // get() keeps the service instance so that its own stopSelf can be checked below.
        val service = Robolectric.buildService(FlightGpsService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        // The flight is ended through the admin route while the service still runs, then the
        // session goes back to the pilot.
        loginAs("admin")
        runBlocking { api.adminFlightEnd(8) }
        loginAs("pilot")

        // The next fix makes the service upload a point for a flight the server no longer has
        // open, and the service then stops itself.
        shadowOf(lm).simulateLocation(fix(51.9, 21.6))
        waitFor("service stops itself") { shadowOf(service).isStoppedBySelf }
        // Moves the paused main-looper clock on by 16 seconds so that delayed work posted there
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        waitFor("message") { ShadowToast.getTextOfLatestToast() == "Lot został zakończony zdalnie" }
        assertEquals(FlightGpsService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun coordinatorSeesPilotsByUnitOnFlightFirstAndEndsAFlight() {
        synchronized(server.state) {
            // The fields are positional: id 11, login, password, first and last name, empty phone
            // and email, company 4, RDLP 1, role, function and a 60-second interval.
            server.state.users += User(11, "pilot3", "haslo123", "Nowy", "Pilot", "", "", 4, 1, "user", "pilot", 60)
        }
        loginAs("pilot3")
        // Starting the flight before the coordinator opens the tab means it is on flight from the
        // first load.
        runBlocking { api.flightStart() }
        val view = openPiloci("koordynator")
        waitFor("pilots") { "Nowy Pilot" in texts(view) }
        val garwolin = card(view, "Nadleśnictwo Garwolin")
        // drop(1) removes the card's title. The flying pilot comes first with the share and end
        // buttons; Paweł Lotny, not flying, follows with only his phone number.
        assertEquals(listOf("Nowy Pilot", "Udostępnij", "Zakończ", "Paweł Lotny", "600100008"), texts(garwolin).drop(1))
        // Kozienice has one pilot who is not flying, so the card shows no buttons.
        assertEquals(listOf("Robert Skrzydło", "600100010"), texts(card(view, "Nadleśnictwo Kozienice")).drop(1))

        click(garwolin, "Zakończ")
        confirm()
        // Waits until user 11's log is closed and no end button is left anywhere on the tab.
        waitFor("flight ended") { flying(11) == null && "Zakończ" !in texts(view) }
    }

    @Test
    fun flightStartedElsewhereAppearsOnTheOpenTab() {
        val view = openPiloci("koordynator")
        // Also waits for the socket to be connected, since the update that follows reaches the tab
        // only over it.
        waitFor("pilots") { "Paweł Lotny" in texts(view) && SocketManager.socket?.connected() == true }
        postAs("pilot", "/flight/start")
        // The looper's clock stands still, so the tab's own poll does not run: pilot_update brings it.
        waitFor("flight shown", timeoutMs = 10_000) { "Zakończ" in texts(view) }
    }

    @Test
    fun eachSharedPilotGoesToTheRdlpChosenForIt() {
        // Both pilots start a flight so that each card gets a share button, and two such labels
        // are awaited below.
        for (login in listOf("pilot", "pilot2")) { loginAs(login); runBlocking { api.flightStart() } }
        val view = openPiloci("admin")
        waitFor("pilots") { texts(view).count { it == "Udostępnij" } == 2 }
        fun share(unit: String, rdlp: String) {
            // Dialogs shown before this tap are counted so that only the one it opens is taken.
            val before = ShadowDialog.getShownDialogs().size
            click(card(view, unit), "Udostępnij")
            waitFor("targets") { ShadowDialog.getShownDialogs().size > before }
            // A short real-time pause and an idle let work from other threads reach the main
            // looper before the list is read.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            // One dialog a tap, with the tapped pilot's own targets.
            val dialog = ShadowDialog.getShownDialogs().drop(before).single() as AlertDialog
            // Each pilot is offered exactly one target: the coordinator unit other than the
            // pilot's own RDLP.
            assertEquals(listOf(rdlp), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it) })
            shadowOf(dialog).clickOnItem(0)
        }
        share("Nadleśnictwo Garwolin", "RDLP Radom")
        waitFor("shared") { "Paweł Lotny" in texts(card(view, "RDLP Radom")) }
        share("Nadleśnictwo Kozienice", "RDLP Warszawa")
        waitFor("both shared") { synchronized(server.state) { server.state.pilotShares.size == 2 } }
        // Shares map pilot id to a set of RDLP ids: pilot 8 to {2} (Radom) and pilot 10 to {1}
        // (Warszawa).
        assertEquals(mapOf(8 to setOf(2), 10 to setOf(1)), synchronized(server.state) { server.state.pilotShares.toMap() })
    }
}
