/*
 * Checks the main screen against the test server in four areas: which bottom tabs and toolbar
 * items each login sees, the fire danger chips, the tab alerts for new fires and chat messages,
 * and the in-app update flow. Each test logs in and builds MainActivity through startMain, then
 * reads its binding and viewModel. It uses waitFor for anything that arrives from the server and
 * idles the main looper to run timed polls or animations. The extension helpers turn the screen's
 * state into ordered lists or a destination id, so that one assertion compares a whole set.
 */
package pl.evtatro.mobile.ui

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import pl.evtatro.mobile.BuildConfig
import pl.evtatro.mobile.R
import pl.evtatro.mobile.ServerTest
import pl.evtatro.mobile.data.model.FireReportRequest
import pl.evtatro.mobile.ui.main.MainActivity
import stubserver.DangerZone
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {

    private fun startMain(login: String): MainActivity {
        // The login comes first, so the activity is created with that user's session.
        loginAs(login)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Each tab view is paired with its label, and only the visible ones are kept. They stay in the
     * order written here, so the expected lists must use the same order.
     */
    private fun MainActivity.visibleTabs() = listOf(
        binding.navDyzury to "Dyżury", binding.navPatrole to "Patrole", binding.navPiloci to "Piloci",
        binding.navMapa to "Mapa", binding.navCzat to "Czat",
    ).filter { it.first.visibility == View.VISIBLE }.map { it.second }

    /**
     * The same filtering is applied to toolbar items. Every id must exist in the menu, because a
     * missing item makes the isVisible access fail.
     */
    private fun MainActivity.visibleMenu() = listOf(
        R.id.menu_dziennik to "Dziennik", R.id.menu_historia to "Historia", R.id.menu_users to "Użytkownicy",
    ).filter { binding.toolbar.menu.findItem(it.first).isVisible }.map { it.second }

    /**
     * Gives the navigation controller's current destination id, which shows the tab the screen
     * opened on.
     */
    private fun MainActivity.destination() =
        (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController.currentDestination!!.id

    @Test
    fun tabsAndMenuFollowRoleAndFunction() {
        // Each login maps to its expected tabs and menu items. For example, dyzurny2 differs from
        // dyzurny only by lacking Piloci, and pilot gets no menu items at all.
        val expected = mapOf(
            "pilot" to (listOf("Piloci", "Mapa") to listOf()),
            "dyrektor" to (listOf("Dyżury", "Patrole", "Piloci", "Mapa") to listOf("Dziennik", "Historia", "Użytkownicy")),
            "dyzurny" to (listOf("Dyżury", "Patrole", "Piloci", "Mapa", "Czat") to listOf("Dziennik", "Historia")),
            "dyzurny2" to (listOf("Dyżury", "Patrole", "Mapa", "Czat") to listOf("Dziennik", "Historia")),
            "patrol" to (listOf("Dyżury", "Patrole", "Piloci", "Mapa", "Czat") to listOf()),
            "nadlesniczy" to (listOf("Dyżury", "Patrole", "Piloci", "Mapa") to listOf("Historia")),
            "koordynator" to (listOf("Dyżury", "Patrole", "Piloci", "Mapa", "Czat") to listOf("Dziennik", "Historia", "Użytkownicy")),
        )
        for ((login, tabsAndMenu) in expected) {
            val main = startMain(login)
            assertEquals(login, tabsAndMenu.first, main.visibleTabs())
            assertEquals(login, tabsAndMenu.second, main.visibleMenu())
            // Only the pilot login starts on the pilot destination; every other login starts on
            // the duty destination.
            assertEquals(login, if (login == "pilot") R.id.nav_piloci else R.id.nav_dyzury, main.destination())
            // Each activity is finished before the next login builds a new one.
            main.finish()
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    fun fireDangerChipsShowServerLevels() {
        // One zone with level -1 is added to the server's list under its lock before the screen
        // first polls, and the test then expects four chips.
        synchronized(server.state) { server.state.dangerZones += DangerZone("4", -1) }
        val main = startMain("dyzurny")
        waitFor("chips") { main.binding.llFireDanger.childCount == 4 }
        val chip = main.binding.llFireDanger.getChildAt(1) as TextView
        // Only the start of the second chip's label is compared.
        assertTrue(chip.text.toString(), chip.text.startsWith("strefa 2 SZPL 3 ("))
        assertEquals(View.VISIBLE, main.binding.llFireDangerWrapper.visibility)
        // The toggle makes the chip row visible, so the layout checks below measure real sizes.
        main.binding.tvFireDangerToggle.performClick()
        assertEquals(View.VISIBLE, main.binding.llFireDanger.visibility)
        // 100 ms of looper time lets the layout pass that follows the toggle run before any sizes
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Every chip shows its whole label on one line, and the row stays one chip high.
        for (c in main.binding.llFireDanger.children.map { it as TextView }) {
            assertEquals(c.text.toString(), 1, c.lineCount)
            // A chip is wide enough when its width covers the measured text plus both paddings.
            // With NATIVE graphics, measureText gives real glyph widths, so a squeezed chip fails
            // this check.
            assertTrue(c.text.toString(), c.width >= c.paint.measureText(c.text.toString()) + c.totalPaddingLeft + c.totalPaddingRight)
        }
        // A row only as tall as one chip means that no chip was pushed onto a second line.
        assertEquals(chip.height, main.binding.llFireDanger.height)
    }

    @Test
    fun newFireAndChatMessagePulseTheirTabs() {
        val main = startMain("dyzurny")
        // Waits for the first poll, so both alerts start from a known state: danger data present
        // and chat marked read.
        waitFor("first poll") { main.viewModel.fireDanger.value != null && main.viewModel.chatUnread.value == false }
        // Somebody else reports a suspicion and writes in the chat.
        val other = server.state.tokens.entries.first().key
        loginAs("koordynator")
        // Both calls run as koordynator, so they appear to the open screen as another user's
        // activity.
        runBlocking {
            api.reportFire(FireReportRequest("Leśnictwo A", "12a", 52.1, 21.0, null, "suspicion"))
            api.sendChatMessage(pl.evtatro.mobile.data.model.ChatSendRequest("Uwaga", null))
        }
        // The earlier token is restored, so the screen's next poll runs as its own user again.
        session.saveToken(other)
        // Ten seconds of looper time let the repeating poll fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor("fire alert") { main.viewModel.dyzuryFireAlert.value == "suspicion" && main.viewModel.chatUnread.value == true }
        // The duty tab label takes this amber colour while a suspicion alert is pending.
        assertEquals(Color.parseColor("#f59e0b"), main.binding.navDyzury.currentTextColor)
        // Opening the duty tab marks the fires as seen.
        main.binding.navPatrole.performClick()
        main.binding.navDyzury.performClick()
        assertEquals(null, main.viewModel.dyzuryFireAlert.value)
        // Reading the chat stops its pulse and leaves the open tab's green.
        synchronized(server.state) { // the messages come only after the pulse has faded the label
            main.binding.navCzat.performClick()
            // Robolectric ends repeating animations at once: the faded red a device's pulse reaches.
            main.binding.navCzat.setTextColor(Color.parseColor("#4CEF4444"))
        }
        // The unread flag goes false once the chat is read. The two extra seconds let the label's
        // colour transition end before the check.
        waitFor("chat read") { main.viewModel.chatUnread.value == false }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The open chat tab ends in the primary colour rather than the faded red set above.
        assertEquals(main.getColor(R.color.primary), main.binding.navCzat.currentTextColor)
    }

    @Test
    fun updateCheckAnswers() {
        // A server version code equal to the build's own makes the check answer that the app is
        // current.
        server.state.appVersionCode = BuildConfig.VERSION_CODE
        val main = startMain("dyzurny")
        main.binding.toolbar.menu.performIdentifierAction(R.id.menu_update, 0)
        waitFor("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Aplikacja jest aktualna (4.9.48).", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun newerVersionIsDownloadedAndHandedToTheInstaller() {
        val main = startMain("dyzurny")
        // With the server's default version data the dialog offers 4.9.49.
        main.binding.toolbar.menu.performIdentifierAction(R.id.menu_update, 0)
        waitFor("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("4.9.49"))
        // Accepting starts the download, and the installer is launched only once that completes,
        // hence the wait below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("installer") { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The APK is handed over as a content URI from the app's FileProvider, pointing at the
        // cached file that is checked next.
        assertEquals("content://pl.evtatro.mobile.fileprovider/updates/pad.apk", intent.data.toString())
        // A non-empty file under cacheDir/updates shows that the download was written.
        assertTrue(java.io.File(main.cacheDir, "updates/pad.apk").length() > 0)
    }
}
