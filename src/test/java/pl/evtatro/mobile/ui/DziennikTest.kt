/*
 * Robolectric tests of the journal screen reached through the toolbar's menu_dziennik action. They
 * cover adding entries, the role-dependent edit and delete controls, and the company, user and
 * date filters. Entries are seeded straight into server.state.journal, then open() logs in and
 * navigates. Rows are read from the RecyclerView after the main looper is idled. All reads and
 * writes of server state happen under its monitor.
 */
package pl.evtatro.mobile.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.descendants
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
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
import pl.evtatro.mobile.databinding.FragmentDziennikBinding
import pl.evtatro.mobile.ui.main.MainActivity
import stubserver.JournalEntry
import stubserver.StubState
import java.time.LocalDate
import java.time.format.DateTimeFormatter

// A tall screen, so that the list below the form has room for its rows.
@Config(qualifiers = "h1200dp")
@RunWith(RobolectricTestRunner::class)
class DziennikTest : ServerTest() {

    /**
     * Set by open(); ui reads through it, so open() must run before any ui access.
     */
    private lateinit var main: MainActivity
    /**
     * Taken once per test instance; seeded dates and expected dates all derive from it.
     */
    private val today = LocalDate.now()
    /**
     * Binds the current fragment view on every read instead of caching it, so it follows whatever
     * fragment is shown now.
     */
    private val ui: FragmentDziennikBinding get() = FragmentDziennikBinding.bind(
        (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!.requireView())

    private fun open(login: String) {
        loginAs(login)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Navigates by firing the menu item, then idles the main looper so the fragment and its
        // view exist before ui is read.
        main.binding.toolbar.menu.performIdentifierAction(R.id.menu_dziennik, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An entry written earlier by user [userId] (5 dyzurny, unit 3; 6 dyzurny2, unit 5). */
    private fun entry(userId: Int, date: LocalDate, info: String) = synchronized(server.state) {
        // An unknown user or company id throws through the !! calls. The entry gets received time
        // 08:00, two empty text fields and a fresh id from the journal counter.
        val u = server.state.user(userId)!!
        server.state.journal += JournalEntry(server.state.newId("journal"), u.id, u.fullName, u.companyId,
            server.state.company(u.companyId)!!.name, date.toString(), "08:00", info, "", "", StubState.now())
    }

    /**
     * One string per stored entry, in storage order, as date, received time and received info.
     */
    private fun journal() = synchronized(server.state) { server.state.journal.map { "${it.date} ${it.receivedTime} ${it.receivedInfo}" } }

    /** The rows on screen, as "received info" to the row view. */
    private fun rows(): List<Pair<String, View>> {
        // Idles first so that pending adapter updates are laid out. Only attached children are
        // read, so rows off screen would be missed; the tall screen config avoids that.
        shadowOf(Looper.getMainLooper()).idle()
        val rv = ui.rvDziennik
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.tvReceivedInfo).text.toString() to it }
    }

    private fun shown() = rows().map { it.first }

    private fun pickTime(field: EditText, h: Int, m: Int) {
        // Clicking the field opens the time picker. The picker is set to h and m and confirmed,
        // and the field then shows HH:mm, so 9 and 5 give 09:05.
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(h, m)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * Selects the first item equal to label; first throws if none matches.
     */
    private fun Spinner.pick(label: String) = setSelection((0 until count).first { getItemAtPosition(it) == label })

    @Test
    fun dutyOfficerAddsAnEntryAndMayEditOnlyOwnOnes() {
        // Seeded as user 6, so this row belongs to someone other than dyzurny.
        entry(6, today, "Wpis innej osoby")
        open("dyzurny")
        // Duty officers get no filter bar.
        assertEquals(View.GONE, ui.layoutFilters.visibility)
        waitFor("list") { shown() == listOf("Wpis innej osoby") }

        ui.btnAdd.performClick()
        assertEquals("Wypełnij godzinę przyjęcia i treść", ShadowToast.getTextOfLatestToast())
        pickTime(ui.etReceivedTime, 9, 5)
        assertEquals("09:05", ui.etReceivedTime.text.toString())
        // Reset so that the next check cannot pass on the earlier toast; the same text is expected
        // again because the content is still empty.
        ShadowToast.reset()
        ui.btnAdd.performClick()
        assertEquals("Wypełnij godzinę przyjęcia i treść", ShadowToast.getTextOfLatestToast())
        // Only the seeded entry is stored, so neither refused click reached the server.
        assertEquals(1, journal().size)

        ui.etReceivedInfo.setText("Dym nad oddziałem 12")
        ui.btnAdd.performClick()
        waitFor("added") { ShadowToast.getTextOfLatestToast() == "Wpis dodany" }
        assertEquals("$today 09:05 Dym nad oddziałem 12", journal().last())
        assertEquals("", ui.etReceivedInfo.text.toString())
        waitFor("list refreshed") { shown().size == 2 }

        // The author may edit their own entry, only managers may delete.
        val (own, other) = rows().partition { it.first == "Dym nad oddziałem 12" }.toList().map { it.single().second }
        // The row shows the date as dd.MM.yyyy, while the server stores it as ISO.
        assertEquals(today.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), own.findViewById<TextView>(R.id.tvDate).text.toString())
        assertEquals(View.VISIBLE, own.findViewById<View>(R.id.btnEdit).visibility)
        assertEquals(View.GONE, own.findViewById<View>(R.id.btnDelete).visibility)
        // Another person's row hides the whole action bar.
        assertEquals(View.GONE, other.findViewById<View>(R.id.llActions).visibility)
    }

    @Test
    fun filtersNarrowTheSearch() {
        entry(5, today, "Dzisiaj Celestynów")
        entry(6, today, "Dzisiaj Kozienice")
        entry(5, today.minusDays(3), "Wcześniej Celestynów")
        open("koordynator")
        assertEquals(View.VISIBLE, ui.layoutFilters.visibility)
        // The screen first shows only today's entries; the one from three days ago appears only
        // once the date range is widened.
        waitFor("today's entries") { shown().toSet() == setOf("Dzisiaj Celestynów", "Dzisiaj Kozienice") }
        // Seven company items and eleven user items; the first of each is the no-filter choice
        // that setSelection(0) restores later.
        waitFor("filter lists") { ui.spinnerCompany.count == 7 && ui.spinnerUser.count == 11 }

        ui.etDateFrom.performClick()
        val from = today.minusDays(5)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog months are zero-based, hence monthValue - 1.
            updateDate(from.year, from.monthValue - 1, from.dayOfMonth)
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The picked date is shown as ISO yyyy-MM-dd.
        assertEquals(from.toString(), ui.etDateFrom.text.toString())
        ui.spinnerCompany.pick("Nadleśnictwo Celestynów")
        ui.btnSearch.performClick()
        waitFor("unit filter") { shown().toSet() == setOf("Dzisiaj Celestynów", "Wcześniej Celestynów") }

        ui.spinnerCompany.setSelection(0)
        ui.spinnerUser.pick("Zofia Dyżurna")
        ui.btnSearch.performClick()
        waitFor("user filter") { shown() == listOf("Dzisiaj Kozienice") }

        ui.spinnerUser.setSelection(0)
        // Typed text in the to-date field counts as well as the picker. With from five days back
        // and to yesterday, only the older entry fits.
        ui.etDateTo.setText(today.minusDays(1).toString())
        ui.btnSearch.performClick()
        waitFor("date range") { shown() == listOf("Wcześniej Celestynów") }
    }

    @Test
    fun managerEditsAndDeletesAfterConfirmation() {
        entry(5, today, "Stara treść")
        entry(5, today, "Do usunięcia")
        open("koordynator")
        waitFor("list") { shown().size == 2 }

        rows().first { it.first == "Stara treść" }.second.findViewById<View>(R.id.btnEdit).performClick()
        val edit = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's fields are found by hint across its whole view tree, and the hint text is
        // the map key.
        val fields = (edit.window!!.decorView as ViewGroup).descendants.filterIsInstance<EditText>().associateBy { it.hint.toString() }
        assertEquals("Stara treść", fields.getValue("Treść przyjętej informacji").text.toString())
        fields.getValue("Treść przyjętej informacji").setText("Nowa treść")
        pickTime(fields.getValue("Godz. przekazania"), 10, 30)
        fields.getValue("Treść przekazanej informacji").setText("Przekazano do RDLP")
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("edited") { ShadowToast.getTextOfLatestToast() == "Wpis zaktualizowany" && "Nowa treść" in shown() }
        // The received time keeps 08:00; only the text changed.
        assertEquals("$today 08:00 Nowa treść", journal().first())
        assertEquals("10:30 Przekazano do RDLP", synchronized(server.state) { server.state.journal.first().let { "${it.forwardedTime} ${it.forwardedInfo}" } })

        rows().first { it.first == "Do usunięcia" }.second.findViewById<View>(R.id.btnDelete).performClick()
        // Delete waits for confirmation, so the server still holds both entries.
        assertEquals(2, journal().size)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("deleted") { shown() == listOf("Nowa treść") }
        assertEquals(1, journal().size)
    }
}
