/*
 * Robolectric tests of the users screen, opened from MainActivity's toolbar menu as a given login.
 * The current fragment is read afresh from the nav host on each access and rebound with its view
 * binding, so list and form follow navigation between UsersFragment and UserEditFragment. Reading
 * either one while the other is shown throws ClassCastException. Each test drives the screen by
 * clicks and text entry, polls until the screen or the server's state changes, and checks stored
 * users and units under the state's lock.
 */
package pl.evtatro.mobile.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.evtatro.mobile.R
import pl.evtatro.mobile.ServerTest
import pl.evtatro.mobile.databinding.FragmentUserEditBinding
import pl.evtatro.mobile.databinding.FragmentUsersBinding
import pl.evtatro.mobile.ui.main.MainActivity
import pl.evtatro.mobile.ui.users.UserEditFragment
import pl.evtatro.mobile.ui.users.UsersFragment

@RunWith(RobolectricTestRunner::class)
class UsersTest : ServerTest() {

    /**
     * Set by open, and read by every other helper, so open must run first in each test.
     */
    private lateinit var main: MainActivity
    /**
     * A getter rather than a stored value, because the destination changes with each navigation.
     */
    private val current: Fragment get() =
        (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
    /**
     * bind only wraps the view that already exists; the cast fails while the editor is shown.
     */
    private val list get() = FragmentUsersBinding.bind((current as UsersFragment).requireView())
    private val form get() = FragmentUserEditBinding.bind((current as UserEditFragment).requireView())

    /**
     * Logs in before building the activity and opens the screen by its menu item. It then waits
     * until the user list has loaded.
     */
    private fun open(login: String) {
        loginAs(login)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.toolbar.menu.performIdentifierAction(R.id.menu_users, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Before loading the label has no count; after loading it reads, for example, "▶ Dyżurni
        // (2)".
        waitFor("users") { list.btnToggleDyzurni.text != "▶ Dyżurni" }
    }

    /**
     * Labels of the visible group toggles in a fixed order. Hidden toggles drop out, so a role
     * that sees fewer groups gives a shorter list.
     */
    private fun toggles() = list.run {
        listOf(btnToggleAdmins, btnToggleDyrektorzy, btnToggleNadlesniczowie, btnToggleKoordynatorzy,
            btnToggleDyzurni, btnTogglePatrolujacy, btnTogglePiloci)
            .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
    }

    /** The row of the user named [name] in an open group list. */
    private fun row(rv: RecyclerView, name: String): View {
        // Idles first so the adapter's rows are laid out; children holds only the rows the
        // RecyclerView has attached.
        shadowOf(Looper.getMainLooper()).idle()
        return rv.children.first { it.findViewById<TextView>(R.id.tvName).text == name }
    }

    /**
     * Names in child order, which for attached rows is the displayed order.
     */
    private fun names(rv: RecyclerView) = rv.also { shadowOf(Looper.getMainLooper()).idle() }.children.map { it.findViewById<TextView>(R.id.tvName).text.toString() }.toList()

    private fun Spinner.pick(label: String) =
        setSelection((0 until count).first { getItemAtPosition(it) == label })

    /**
     * Null once the user is deleted or if the user was never created.
     */
    private fun user(login: String) = synchronized(server.state) { server.state.users.firstOrNull { it.login == login } }

    /**
     * Name, coordinator flag and RDLP id of the unit added last, collected for one assertion.
     */
    private fun lastUnit() = synchronized(server.state) { server.state.companies.last().let { listOf(it.name, it.isCoordinator, it.rdlpId) } }

    private fun confirmLatest() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idles so the work that follows the confirmation, such as the server call and the reload,
        // is started before the test polls.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun usersAreGroupedWithCountsAndDeletedAfterConfirmation() {
        open("koordynator")
        // Seen as koordynator, all seven groups are visible and closed, each with its count.
        assertEquals(listOf("▶ Administratorzy (1)", "▶ Dyrektorzy (1)", "▶ Nadleśniczowie (1)", "▶ Koordynatorzy (2)",
            "▶ Dyżurni (2)", "▶ Patrolujący (1)", "▶ Piloci (2)"), toggles())
        assertEquals(View.GONE, list.rvPiloci.visibility)
        // Every open group lists all its users, the last one too, for the page to scroll through.
        list.btnToggleDyzurni.performClick()
        list.btnTogglePiloci.performClick()
        // Opening a group turns ▶ into ▼ and keeps the count.
        assertEquals("▼ Piloci (2)", list.btnTogglePiloci.text.toString())
        assertEquals(listOf("Daniel Dyżurny", "Zofia Dyżurna"), names(list.rvDyzurni))
        assertEquals(listOf("Paweł Lotny", "Robert Skrzydło"), names(list.rvPiloci))
        // The role label and the unit name, joined as the row shows them.
        assertEquals("Użytkownik — Pilot / Nadleśnictwo Garwolin", row(list.rvPiloci, "Paweł Lotny").run {
            "${findViewById<TextView>(R.id.tvRole).text} / ${findViewById<TextView>(R.id.tvCompany).text}" })

        row(list.rvPiloci, "Robert Skrzydło").findViewById<View>(R.id.btnDelete).performClick()
        // pilot2 still exists here, because the delete button only opens the confirmation.
        assertEquals("pilot2", user("pilot2")?.login)
        confirmLatest()
        // The count drops from 2 to 1 once the server has deleted the user and the list has
        // reloaded.
        waitFor("deleted") { list.btnTogglePiloci.text == "▼ Piloci (1)" }
        assertEquals(null, user("pilot2"))
        assertEquals(listOf("Paweł Lotny"), names(list.rvPiloci))
    }

    @Test
    fun newUserNeedsTheRequiredFieldsAndIsSaved() {
        open("dyrektor")
        list.btnAddUser.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The unit spinner fills asynchronously, and three entries are expected for this login.
        waitFor("units") { form.spinnerCompany.count == 3 }
        form.btnSave.performClick()
        assertEquals("Wypełnij wymagane pola", form.tvError.text.toString())
        assertEquals(View.VISIBLE, form.tvError.visibility)

        form.etLogin.setText("nowy")
        form.etPassword.setText("tajne1")
        form.etFirstName.setText("Nowak")
        // The last name is still empty, so the same error shows and no user is created.
        form.btnSave.performClick()
        assertEquals("Wypełnij wymagane pola", form.tvError.text.toString())
        assertEquals(null, user("nowy"))

        form.etLastName.setText("Jan")
        // "patrol" is already taken, so the add is rejected with 400 and the form shows only the
        // status code.
        form.etLogin.setText("patrol")
        form.btnSave.performClick()
        waitFor("login taken") { form.tvError.text == "Błąd: 400" }
        form.etLogin.setText("nowy")
        form.spinnerFunction.pick("Patrolujący")
        form.spinnerCompany.pick("Nadleśnictwo Garwolin")
        form.spinnerGpsInterval.pick("30 sekund")
        form.btnSave.performClick()
        waitFor("back on the list") { current is UsersFragment }
        val u = user("nowy")!!
        // Stored values: role defaults to user, "Patrolujący" is stored as patrol, company 4
        // (Garwolin) is under RDLP 1, and the interval is 30 seconds.
        assertEquals(listOf("tajne1", "user", "patrol", "4", "1", "30"),
            listOf(u.password, u.role, u.function, "${u.companyId}", "${u.rdlpId}", "${u.gpsInterval}"))
        // The patrol group held one user before and holds two now.
        waitFor("new count") { list.btnTogglePatrolujacy.text == "▶ Patrolujący (2)" }
        // The editor opened again after a save stays open for the next user.
        list.btnTogglePatrolujacy.performClick()
        row(list.rvPatrolujacy, "Piotr Patrolowy").findViewById<View>(R.id.btnEdit).performClick()
        waitFor("form filled") { form.etLogin.text.toString() == "patrol" }
    }

    @Test
    fun editLoadsTheUserAndSavesChanges() {
        open("admin")
        list.btnTogglePatrolujacy.performClick()
        row(list.rvPatrolujacy, "Piotr Patrolowy").findViewById<View>(R.id.btnEdit).performClick()
        waitFor("form filled") { form.etLogin.text.toString() == "patrol" }
        // Idles again so the spinners settle on the loaded selections before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        form.run {
            // The password field stays blank when editing, and the spinners show the user's stored
            // role, function, RDLP, unit and interval.
            assertEquals(listOf("Piotr", "Patrolowy", "600100007", "", "Użytkownik", "Patrolujący", "RDLP Warszawa",
                "Nadleśnictwo Celestynów", "30 sekund"),
                listOf(etFirstName, etLastName, etPhone, etPassword).map { it.text.toString() } +
                    listOf(spinnerRole, spinnerFunction, spinnerRdlp, spinnerCompany, spinnerGpsInterval).map { it.selectedItem.toString() })
            etPhone.setText("700200300")
            etLastName.setText("Nowy")
            btnSave.performClick()
        }
        waitFor("back on the list") { current is UsersFragment }
        val u = user("patrol")!!
        // Fields left alone keep their stored values: the blank password did not replace haslo123,
        // and company 3, RDLP 1 and the 30-second interval survive.
        assertEquals(listOf("700200300", "Nowy", "haslo123", "user", "patrol", "3", "1", "30"),
            listOf(u.phone, u.lastName, u.password, u.role, u.function, "${u.companyId}", "${u.rdlpId}", "${u.gpsInterval}"))
    }

    @Test
    fun editorWhoseUserFailsToLoadShowsTheErrorAndCannotSave() {
        open("admin")
        // From here every request to this path fails with status 500. The list already loaded in
        // open, so only the editor's load is hit.
        server.failing += "/api/users"
        list.btnTogglePatrolujacy.performClick()
        row(list.rvPatrolujacy, "Piotr Patrolowy").findViewById<View>(R.id.btnEdit).performClick()
        waitFor("load error") { form.tvError.text == "Błąd: 500" }
        assertEquals(View.VISIBLE, form.tvError.visibility)
        // A blank form saved now would put the default function and interval over the user's own.
        assertFalse(form.btnSave.isEnabled)
    }

    @Test
    fun unitsAreAddedEditedAndDeleted() {
        open("admin")
        list.btnToggleCompanies.performClick()
        val units = list.companiesList
        // A unit row is a ViewGroup: child 0 is the label "name (count)", child 1 the edit button
        // and child 2 the delete button. Matching on the name followed by " (" keeps one name from
        // matching a longer name that starts with it.
        fun unit(name: String) = units.children.map { it as ViewGroup }.first { (it.getChildAt(0) as TextView).text.startsWith("$name (") }
        // Six units are expected before any change.
        waitFor("units") { units.childCount == 6 }
        assertEquals("Nadleśnictwo Celestynów (3)", (unit("Nadleśnictwo Celestynów").getChildAt(0) as TextView).text.toString())
        // Celestynów has three users, and its delete button is disabled while it has any.
        assertFalse(unit("Nadleśnictwo Celestynów").getChildAt(2).isEnabled)

        list.btnAddCompany.performClick()
        // The name is checked first and the parent RDLP second, each failure shown as a toast.
        assertEquals("Podaj nazwę jednostki", ShadowToast.getTextOfLatestToast())
        list.etNewCompanyName.setText("Nadleśnictwo Nowe")
        list.btnAddCompany.performClick()
        assertEquals("Wybierz RDLP nadrzędną", ShadowToast.getTextOfLatestToast())
        list.spinnerRdlpParent.pick("RDLP Radom")
        list.btnAddCompany.performClick()
        waitFor("added") { units.childCount == 7 }
        // The new unit is not a coordinator and sits under RDLP Radom, id 2.
        assertEquals(listOf("Nadleśnictwo Nowe", false, 2), lastUnit())

        (unit("Nadleśnictwo Nowe").getChildAt(1) as Button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.window!!.decorView as ViewGroup).descendants.filterIsInstance<EditText>().single().setText("Nadleśnictwo Inne")
        confirmLatest()
        // unit() throws until a row with the new name exists, and runCatching turns that into the
        // condition to retry on.
        waitFor("renamed") { runCatching { unit("Nadleśnictwo Inne") }.isSuccess }

        (unit("Nadleśnictwo Inne").getChildAt(2) as Button).performClick()
        confirmLatest()
        waitFor("deleted") { units.childCount == 6 }
        // The count is back to six both on screen and in the server's list.
        assertEquals(6, synchronized(server.state) { server.state.companies.size })
    }

    @Test
    fun unitOfANonAdminGoesUnderTheirOwnRdlp() {
        open("dyrektor")
        // A non-admin is not offered a choice of parent RDLP.
        assertEquals(View.GONE, list.layoutRdlpParent.visibility)
        list.etNewCompanyName.setText("Nadleśnictwo Nowe")
        list.btnAddCompany.performClick()
        waitFor("added") { synchronized(server.state) { server.state.companies.size == 7 } }
        // The unit lands under RDLP 1, given only a name.
        assertEquals(listOf("Nadleśnictwo Nowe", false, 1), lastUnit())
    }
}
