/*
 * Robolectric tests of the fire cards on the start tab. They check the type and location text and
 * which action buttons each card shows, then confirm, resolve, edit and share a report and view
 * the read-only shared list. Fires are created through api.reportFire as the logged-in user before
 * the activity is built, so the first load already includes them. Tests click card buttons, answer
 * dialogs and check both the card and server.state.fires. The checks expect fire ids 1 and 2 in
 * creation order.
 */
package pl.evtatro.mobile.ui

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.evtatro.mobile.R
import pl.evtatro.mobile.ServerTest
import pl.evtatro.mobile.data.model.FireReportRequest
import pl.evtatro.mobile.ui.main.MainActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FireCardsTest : ServerTest() {

    /** Logs in, reports the given fires as that user and opens the Dyżury tab; returns its fire cards list. */
    private fun fireCards(login: String, vararg fires: FireReportRequest, list: Int = R.id.llFires): LinearLayout {
        loginAs(login)
        // Reports are sent before the activity exists, so they are on the server when the screen
        // first loads.
        runBlocking { fires.forEach { api.reportFire(it) } }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val cards = host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<LinearLayout>(list)
        // With no fires passed it still waits for one child, which is the case of a list holding a
        // single fire shared by another user.
        waitFor("fire cards") { cards.childCount == fires.size.coerceAtLeast(1) }
        return cards
    }

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Reads under the state monitor; first throws if no fire has that id.
     */
    private fun fire(id: Int) = synchronized(server.state) { server.state.fires.first { it.id == id } }
    /**
     * Null when no AlertDialog has been shown in this test, which the share test relies on.
     */
    private fun latestAlert() = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun suspicionIsConfirmedThenResolvedAfterConfirmation() {
        val card = fireCards("dyzurny", FireReportRequest("Leśnictwo A", "12a", null, null, null, "suspicion")).getChildAt(0)
        assertEquals("Podejrzenie pożaru", card.text(R.id.tvFireType))
        assertEquals("Leśnictwo: Leśnictwo A   Adres: 12a", card.text(R.id.tvFireLocation))
        // A suspicion without coordinates offers edit, confirm and resolve, but no share or map
        // button.
        assertEquals(listOf(true, true, true, false, false),
            listOf(R.id.btnEdit, R.id.btnConfirm, R.id.btnResolve, R.id.btnShare, R.id.btnShowOnMap).map { card.shown(it) })

        card.findViewById<Button>(R.id.btnConfirm).performClick()
        waitFor("confirmed") { ShadowToast.getTextOfLatestToast() == "Pożar potwierdzony" }
        assertEquals("confirmed", fire(1).type)
        assertEquals("POTWIERDZONY POŻAR", card.text(R.id.tvFireType))
        // Once the report is confirmed, the confirm button is hidden.
        assertTrue(!card.shown(R.id.btnConfirm))

        card.findViewById<Button>(R.id.btnResolve).performClick()
        assertEquals("Czy na pewno chcesz zamknąć to zgłoszenie?", shadowOf(latestAlert()).message)
        // The negative answer leaves the fire open. Only the positive answer after the second
        // click resolves it, and the card then turns GONE.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        card.findViewById<Button>(R.id.btnResolve).performClick()
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("resolved") { card.visibility == View.GONE }
        assertEquals("Pożar rozwiązany", ShadowToast.getTextOfLatestToast())
        assertTrue(fire(1).resolvedAt != null)
    }

    @Test
    fun editDialogSavesChangesAndRefusesBadCoordinates() {
        val cards = fireCards("dyzurny", FireReportRequest("Leśnictwo A", "12a", 52.1, 21.0, null, "confirmed"))
        cards.getChildAt(0).findViewById<Button>(R.id.btnEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val coords = dialog.findViewById<EditText>(R.id.etCoords)!!
        assertEquals("Edycja zgłoszenia", dialog.findViewById<TextView>(R.id.tvDialogTitle)!!.text.toString())
        // The stored 52.1 and 21.0 are shown with six decimals.
        assertEquals("52.100000, 21.000000", coords.text.toString())
        dialog.findViewById<EditText>(R.id.etLesnictwo)!!.setText("Leśnictwo B")
        coords.setText("52,5 x")
        val save = dialog.findViewById<Button>(R.id.btnSubmitConfirmed)!!
        save.performClick()
        // A bad coordinate is refused before any request, and the dialog stays open.
        assertEquals("Nieprawidłowy format współrzędnych", ShadowToast.getTextOfLatestToast())
        coords.setText("52,5 21,25")
        save.performClick()
        waitFor("saved") { !dialog.isShowing }
        assertEquals("Zgłoszenie zaktualizowane", ShadowToast.getTextOfLatestToast())
        fire(1).run { assertEquals(listOf("Leśnictwo B", "12a", 52.5, 21.25), listOf(lesnictwo, adresLesny, latitude, longitude)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        waitFor("card updated") { cards.getChildAt(0).text(R.id.tvFireLocation).startsWith("Leśnictwo: Leśnictwo B") }
        // When coordinates exist the location gets a second WGS84 line with six decimals; three
        // spaces separate the district from the address.
        assertEquals("Leśnictwo: Leśnictwo B   Adres: 12a\nWGS84: 52.500000, 21.250000", cards.getChildAt(0).text(R.id.tvFireLocation))
    }

    @Test
    fun shareTargetsArrivingAfterTheScreenIsClosedOpenNoDialog() {
        loginAs("koordynator")
        runBlocking { api.reportFire(FireReportRequest("", "", 52.1, 21.0, null, "confirmed")) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val cards = host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<LinearLayout>(R.id.llFires)
        waitFor("fire card") { cards.childCount == 1 }
        val share = cards.getChildAt(0).findViewById<Button>(R.id.btnShare)
        // The server answers only once the activity is gone, as after a rotation.
        synchronized(server.state) {
            // The click and the activity's destruction both happen while the test holds the state
            // monitor.
            share.performClick()
            controller.pause().stop().destroy()
        }
        // The button being enabled again shows the answer arrived; no AlertDialog may appear for
        // the destroyed activity.
        waitFor("targets answered") { share.isEnabled }
        assertEquals(null, latestAlert())
    }

    @Test
    fun confirmedFireIsSharedToOtherRdlpAndShownReadOnlyThere() {
        val cards = fireCards("koordynator", FireReportRequest("", "", null, null, null, "confirmed"),
            FireReportRequest("Leśnictwo A", "12a", 52.1, 21.0, null, "confirmed"))
        // The first fire has no coordinates and gets no share button.
        assertTrue(!cards.getChildAt(0).shown(R.id.btnShare))
        cards.getChildAt(1).findViewById<Button>(R.id.btnShare).performClick()
        waitFor("targets") { latestAlert()?.isShowing == true }
        val targets = latestAlert().listView.adapter
        // Exactly one target is offered, from the other RDLP.
        assertEquals(1, targets.count)
        assertEquals("Krystyna Koordynatorka — RDLP Radom (RDLP Radom)", targets.getItem(0).toString())
        shadowOf(latestAlert()).clickOnItem(0)
        waitFor("shared") { ShadowToast.getTextOfLatestToast() == "Udostępniono" }
        // sharedWith is keyed by user id 9 and holds the sharing user's name, the same name the
        // receiver's card shows later.
        assertEquals(mapOf(9 to "Karol Koordynator"), fire(2).sharedWith)

        // koordynator2 reports nothing here, so the helper waits for the single shared card in
        // llSharedFires.
        val shared = fireCards("koordynator2", list = R.id.llSharedFires).getChildAt(0)
        assertEquals("POTWIERDZONY POŻAR", shared.text(R.id.tvFireType))
        assertTrue(shared.text(R.id.tvFireUser).endsWith("\nUdostępnił: Karol Koordynator"))
        assertTrue(shared.shown(R.id.btnShowOnMap))
        // Both action rows are hidden, leaving only the map button on a shared card.
        assertTrue(!shared.shown(R.id.llFireActions) && !shared.shown(R.id.llFireActions2))
    }
}
