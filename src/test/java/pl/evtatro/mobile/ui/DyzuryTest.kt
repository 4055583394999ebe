/*
 * Robolectric tests of the tab MainActivity shows at start, run against the stub server from
 * ServerTest. They cover the unit list, the duty button, the inline fire report form and
 * FireReportDialog. Each test logs in with loginAs, builds MainActivity and reaches the shown
 * fragment's view through the NavHostFragment's primary navigation fragment. It then drives that
 * view with clicks and text. Results are checked both on screen and in server.state, which is only
 * read inside synchronized(server.state). Answers that arrive later are awaited with waitFor
 * conditions rather than asserted at once.
 */
package pl.evtatro.mobile.ui

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.evtatro.mobile.R
import pl.evtatro.mobile.ServerTest
import pl.evtatro.mobile.ui.common.FireReportDialog
import pl.evtatro.mobile.ui.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class DyzuryTest : ServerTest() {

    /**
     * Set by openDyzury; a test that calls it several times overwrites it, so it holds the newest
     * activity, which the role loop finishes before opening the next.
     */
    private lateinit var main: MainActivity

    /**
     * Logs in before the activity is built, then returns the view of the fragment the
     * NavHostFragment shows first; requireView throws if that fragment has no view.
     */
    private fun openDyzury(login: String): View {
        loginAs(login)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    /**
     * Unit cards in on-screen order, taken as the direct children of llCompanies.
     */
    private fun View.companies() = findViewById<LinearLayout>(R.id.llCompanies).children.toList()
    private fun View.name() = findViewById<TextView>(R.id.tvCompanyName).text.toString()
    /**
     * Text of every TextView under this view, depth first in child order; a Button counts as a
     * TextView, and a view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private fun View.texts(): List<String> = if (this is TextView) listOf(text.toString())
        else (this as? ViewGroup)?.children?.flatMap { it.texts() }?.toList().orEmpty()
    /**
     * First Button in depth-first order whose label equals text, testing the view itself before
     * its children; null when none matches.
     */
    private fun View.button(text: String): Button? = (this as? Button)?.takeIf { it.text == text }
        ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.button(text) }

    /**
     * True while the user has an open log of kind duty on the server; first throws
     * NoSuchElementException for an unknown login.
     */
    private fun onDuty(login: String) = synchronized(server.state) {
        val u = server.state.users.first { it.login == login }
        server.state.openLog(u.id, "duty") != null
    }

    /**
     * Presses the positive button of the newest AlertDialog, which is the confirmation shown
     * before a duty ends.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /**
     * Expects six cards: each coordinator unit is followed by its two units. Own duty is then
     * started, shown on card 1, and ended after confirmation.
     */
    @Test
    fun unitsNestUnderCoordinatorsAndOwnDutyStartsAndEnds() {
        val view = openDyzury("dyzurny")
        // The cards are read only once all six are present, so the name and margin checks never
        // see a partly filled list.
        waitFor("units") { view.companies().size == 6 }
        val cards = view.companies()
        assertEquals(listOf("RDLP Warszawa", "Nadleśnictwo Celestynów", "Nadleśnictwo Garwolin", "RDLP Radom",
            "Nadleśnictwo Kozienice", "Nadleśnictwo Przysucha"), cards.map { it.name() })
        // Nesting is checked through the start margin: only the coordinator cards at index 0 and 3
        // have none.
        assertEquals(listOf(false, true, true, false, true, true),
            cards.map { (it.layoutParams as ViewGroup.MarginLayoutParams).marginStart > 0 })
        assertTrue(cards[0].texts().contains("KOORDYNATOR"))
        assertTrue(cards[1].texts().contains("Brak dyżurujących"))

        val btnDuty = view.findViewById<Button>(R.id.btnDuty)
        // The label depends on the server's status, so it is awaited before the first click.
        waitFor("status") { btnDuty.text == "Rozpocznij dyżur" }
        btnDuty.performClick()
        waitFor("on duty") { btnDuty.text == "Zakończ dyżur" }
        assertTrue(onDuty("dyzurny"))
        // The user's row on card 1 holds exactly two texts, the name and then the phone number.
        waitFor("listed") { view.companies()[1].findViewById<View>(R.id.llUsers).texts() == listOf("Daniel Dyżurny", "600100005") }

        btnDuty.performClick()
        // Ending own duty asks first; the state changes only after the positive answer.
        confirm()
        waitFor("off duty") { btnDuty.text == "Rozpocznij dyżur" }
        assertFalse(onDuty("dyzurny"))
        waitFor("unlisted") { view.companies()[1].texts().contains("Brak dyżurujących") }
    }

    /**
     * For each role it checks two things: the own-duty button, and the end button on another
     * person's row. A coordinator then ends that duty through the row button.
     */
    @Test
    fun othersDutyEndsOnlyForManagersAndOwnButtonOnlyForDutyStaff() {
        loginAs("dyzurny")
        // Duty is started through the API as dyzurny before any screen opens, so every role below
        // sees the same row on card 1.
        runBlocking { api.dutyStart() }
        // login to (own duty button, end button on somebody else's row)
        val expected = mapOf("admin" to (true to true), "koordynator" to (true to true), "dyrektor" to (false to false),
            "nadlesniczy" to (false to false), "patrol" to (false to false), "dyzurny" to (true to false))
        // Each pass builds a fresh MainActivity and finishes it at the end.
        for ((login, shown) in expected) {
            val view = openDyzury(login)
            waitFor("duty list") { view.companies().size == 6 && view.companies()[1].texts().contains("Daniel Dyżurny") }
            // The login is the assertion message, so a failure names the role.
            assertEquals(login, shown.first, view.findViewById<View>(R.id.btnDuty).visibility == View.VISIBLE)
            assertEquals(login, shown.second, view.companies()[1].button("Zakończ") != null)
            main.finish()
        }
        val view = openDyzury("koordynator")
        waitFor("duty list") { view.companies().size == 6 && view.companies()[1].button("Zakończ") != null }
        // The button is looked up again after the wait, because the card list may have been
        // rebuilt since.
        view.companies()[1].button("Zakończ")!!.performClick()
        confirm()
        waitFor("ended") { view.companies().size == 6 && view.companies()[1].texts().contains("Brak dyżurujących") }
        assertFalse(onDuty("dyzurny"))
    }

    /**
     * Validation runs before any request: both the empty form and the malformed coordinates leave
     * server.state.fires empty.
     */
    @Test
    fun reportFormSendsBothTypesByCoordinatesOrForestAddress() {
        val view = openDyzury("dyzurny")
        val lesnictwo = view.findViewById<EditText>(R.id.etLesnictwo)
        val adres = view.findViewById<EditText>(R.id.etAdresLesny)
        val coords = view.findViewById<EditText>(R.id.etCoords)
        val suspicion = view.findViewById<Button>(R.id.btnReportFire)
        val confirmed = view.findViewById<Button>(R.id.btnReportFireConfirmed)

        confirmed.performClick()
        assertEquals("Uzupełnij leśnictwo i adres leśny lub podaj współrzędne", ShadowToast.getTextOfLatestToast())
        // The place fields alone would suffice, but the text 52.1 x in the coordinates field makes
        // the coordinate check fail first.
        lesnictwo.setText("Leśnictwo Zamość"); adres.setText("12a"); coords.setText("52.1 x")
        suspicion.performClick()
        assertEquals("Nieprawidłowy format współrzędnych", ShadowToast.getTextOfLatestToast())
        synchronized(server.state) { assertTrue(server.state.fires.isEmpty()) }

        // With coordinates cleared, forest district and forest address are enough for a report.
        coords.setText("")
        suspicion.performClick()
        waitFor("suspicion sent") { ShadowToast.getTextOfLatestToast() == "Podejrzenie pożaru zgłoszone" }
        // After a send the form is cleared and both buttons are enabled again.
        assertEquals("", lesnictwo.text.toString())
        assertTrue(suspicion.isEnabled && confirmed.isEnabled)
        // Comma decimals with a comma-space separator parse to 52.232222 and 21.008333.
        coords.setText("52,232222, 21,008333")
        confirmed.performClick()
        waitFor("fire sent") { ShadowToast.getTextOfLatestToast() == "Pożar zgłoszony" }
        assertEquals("", coords.text.toString())
        synchronized(server.state) {
            val (a, b) = server.state.fires
            assertEquals(listOf("suspicion", "Leśnictwo Zamość", "12a", null, null), listOf(a.type, a.lesnictwo, a.adresLesny, a.latitude, a.longitude))
            // The second report has an empty lesnictwo and companyId 3, the unit of the logged-in
            // dyzurny.
            assertEquals(listOf("confirmed", "", 52.232222, 21.008333, 3), listOf(b.type, b.lesnictwo, b.latitude, b.longitude, b.companyId))
        }
    }

    @Test
    fun reportAnsweredAfterTheScreenIsGoneIsSentWithoutACrash() {
        loginAs("dyzurny")
        // The ActivityController is kept so the helper can drive the activity's lifecycle; the
        // test passes when the helper reports no throwables for the confirmed-report button.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val view = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        assertEquals(emptyList<Throwable>(), crashesOfReportFromClosedScreen(controller, view, R.id.btnReportFireConfirmed))
    }

    @Test
    fun parseCoordsAcceptsItsFormatsAndRejectsTheRest() {
        // Accepted forms use dot or comma decimals, separated by a comma, a comma-space or
        // whitespace including a no-break space, with outer spaces trimmed. Three comma groups
        // resolve to one decimal and one integer: 52,232,21 gives 52.232 and 21.0.
        val accepted = mapOf(
            "52.232222, 21.008333" to (52.232222 to 21.008333),
            "52.232222,21.008333" to (52.232222 to 21.008333),
            "52,232222, 21,008333" to (52.232222 to 21.008333),
            "52,232222,21,008333" to (52.232222 to 21.008333),
            "52.232222 21.008333" to (52.232222 to 21.008333),
            " 52,232\u00A021,008 " to (52.232 to 21.008),
            "52,232, 21" to (52.232 to 21.0),
            "52, 21,008" to (52.0 to 21.008),
            "52,232,21" to (52.232 to 21.0),
            "-33.5, -70.25" to (-33.5 to -70.25),
        )
        // The input text is the message, so a failing case names itself.
        for ((text, pair) in accepted) assertEquals(text, pair, FireReportDialog.parseCoords(text))
        // Rejected: empty or blank text, one number, letters, three numbers, a semicolon
        // separator, five comma groups and hemisphere letters.
        for (text in listOf("", "   ", "52.1", "abc, def", "52 21 7", "52.1; 21.0", "52,1,2,3,4", "N52 E21"))
            assertNull(text, FireReportDialog.parseCoords(text))
    }

    @Test
    fun reportDialogSendsFire() {
        openDyzury("patrol")
        // The dialog is opened directly with null for the fire, and the saved report records the
        // function patrol of the logged-in user.
        FireReportDialog.show(main, session, null)
        val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val send = dialog.findViewById<Button>(R.id.btnSubmitConfirmed)!!
        send.performClick()
        assertEquals("Uzupełnij leśnictwo i adres leśny lub podaj współrzędne", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.etCoords)!!.setText("52.3 21.1")
        send.performClick()
        // A closed dialog marks the report as sent; the toast is checked only afterwards.
        waitFor("sent") { !dialog.isShowing }
        assertEquals("Pożar zgłoszony", ShadowToast.getTextOfLatestToast())
        synchronized(server.state) {
            val f = server.state.fires.single()
            assertEquals(listOf("confirmed", 52.3, 21.1, "patrol"), listOf(f.type, f.latitude, f.longitude, f.function))
        }
    }
}
