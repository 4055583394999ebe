/*
 * Drives the account screens reached from the toolbar menu against the test server. open logs in
 * as dyzurny, builds MainActivity, fires a menu item and returns the view of the fragment the nav
 * host now shows. nav reads the current destination. The password test walks the two local checks,
 * a server refusal and a successful change. The manual test checks which page the WebView loads.
 */
package pl.evtatro.mobile.ui

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.evtatro.mobile.R
import pl.evtatro.mobile.ServerTest
import pl.evtatro.mobile.data.model.LoginRequest
import pl.evtatro.mobile.ui.main.MainActivity
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest : ServerTest() {

    private fun open(menuId: Int): Pair<MainActivity, View> {
        loginAs("dyzurny")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.toolbar.menu.performIdentifierAction(menuId, 0)
        // Running queued main-looper work lets the navigation finish before the fragment is looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return main to host.childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    private fun nav(main: MainActivity) =
        (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController.currentDestination!!.id

    @Test
    fun changePasswordChecksFieldsThenChangesItAndGoesBack() {
        val (main, view) = open(R.id.menu_change_password)
        assertEquals(R.id.nav_change_password, nav(main))
        fun submit(current: String, new: String, confirm: String) {
            view.findViewById<EditText>(R.id.etCurrentPassword).setText(current)
            view.findViewById<EditText>(R.id.etNewPassword).setText(new)
            view.findViewById<EditText>(R.id.etConfirmPassword).setText(confirm)
            view.findViewById<View>(R.id.btnChangePassword).performClick()
        }
        val error = view.findViewById<TextView>(R.id.tvError)
        // Empty new and confirmation fields fail the first check, so no request is sent.
        submit("haslo123", "", "")
        assertEquals("Wypełnij wszystkie pola", error.text.toString())
        submit("haslo123", "nowe1", "nowe2")
        assertEquals("Nowe hasła nie są takie same", error.text.toString())
        submit("zle", "nowe1", "nowe1")
        // A wrong current password is refused by the server, and its error text reaches tvError
        // through the error body.
        waitFor("server error") { error.text.toString() == "Nieprawidłowe obecne hasło" }

        submit("haslo123", "nowe1", "nowe1")
        // On success the fragment pops back to the screen below it, the dyżury destination.
        waitFor("back") { nav(main) == R.id.nav_dyzury }
        assertEquals("Hasło zostało zmienione", ShadowToast.getTextOfLatestToast())
        // A login with the new password shows the server stored it.
        runBlocking { assertEquals(200, api.login(LoginRequest("dyzurny", "nowe1")).code()) }
    }

    @Test
    fun manualShowsTheServersPage() {
        val (main, view) = open(R.id.menu_instrukcja)
        assertEquals(R.id.nav_instrukcja, nav(main))
        // base + "instrukcja" gives a valid address only because the test server's base URL ends
        // in a slash.
        assertEquals(server.baseUrl + "instrukcja", shadowOf(view as WebView).lastLoadedUrl)
    }
}
