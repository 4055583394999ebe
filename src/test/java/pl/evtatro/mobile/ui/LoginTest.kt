/*
 * Drives the login screen against the test server, checking four cases: the launcher entry point,
 * a successful login, a rejected password, and the shortcut taken when a session is already
 * stored. Each test builds LoginActivity and fills the fields through typeAndLogin. It then polls
 * with waitFor until the server's asynchronous reply changes the screen or starts the next
 * activity, and only then reads the shared session.
 */
package pl.evtatro.mobile.ui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.evtatro.mobile.R
import pl.evtatro.mobile.ServerTest
import pl.evtatro.mobile.ui.login.LoginActivity
import pl.evtatro.mobile.ui.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class LoginTest : ServerTest() {

    private fun launcher(): LoginActivity {
        // The activity is built from the package's real launch intent, so the assertion also
        // proves that LoginActivity is the launcher entry. Each double bang fails the test at once
        // if there is no intent or no component.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
    }

    /**
     * Both fields are filled before the click, because the click uses whatever the fields hold at
     * that moment.
     */
    private fun LoginActivity.typeAndLogin(login: String, password: String) {
        findViewById<EditText>(R.id.etLogin).setText(login)
        findViewById<EditText>(R.id.etPassword).setText(password)
        findViewById<Button>(R.id.btnLogin).performClick()
    }

    @Test
    fun loginStoresSessionAndOpensMain() {
        val activity = launcher()
        val spinner = activity.findViewById<Spinner>(R.id.spinnerRdlp)
        // The spinner's adapter is filled from the server after setup, so the test waits for three
        // entries. The null-safe count treats an adapter that is not yet set as zero.
        waitFor("RDLP list") { (spinner.adapter?.count ?: 0) == 3 }
        assertEquals("RDLP Radom", spinner.adapter.getItem(2))
        // Index 1 is chosen before logging in, and the company id asserted below is the one the
        // session holds after this choice.
        spinner.setSelection(1)

        activity.typeAndLogin("dyzurny", "haslo123")
        // peek leaves the started intent queued, so nextStartedActivity on the next line can still
        // take it.
        waitFor("main screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(session.isLoggedIn())
        assertEquals("dyzurny", session.getUserFunction())
        assertEquals(3, session.getCompanyId())

        // The main screen opens on Dyżury, loaded from the server.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The main screen is built from the very intent the login started, so any extras it
        // carries reach MainActivity as they would on a device.
        val companies = main.findViewById<LinearLayout>(R.id.llCompanies)
        // The rows arrive from a network call, so waitFor keeps polling until all six are present.
        waitFor("units") { companies.childCount == 6 }
    }

    @Test
    fun wrongPasswordShowsMessage() {
        val activity = launcher()
        activity.typeAndLogin("dyzurny", "zle")
        val tvError = activity.findViewById<TextView>(R.id.tvError)
        waitFor("error") { tvError.visibility == View.VISIBLE }
        assertEquals("Błędny login lub hasło", tvError.text.toString())
        assertFalse(session.isLoggedIn())
        // nextStartedActivity returns null when nothing was started, which proves that the failed
        // login stayed on its screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun storedSessionGoesStraightToMainAndLogoutReturns() {
        loginAs("dyzurny")
        // This activity is built without the launch intent. With the session left by loginAs,
        // setup alone forwards to MainActivity, so no wait is needed.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Logout is triggered by menu item id, the way a tap on the toolbar item would trigger it.
        main.binding.toolbar.menu.performIdentifierAction(R.id.menu_logout, 0)
        val next: Intent = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertFalse(session.isLoggedIn())
        // Logout clears the logged-in state but must keep the server's base URL.
        assertEquals(server.baseUrl, session.baseUrl)
    }
}
