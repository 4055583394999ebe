/*
 * Robolectric tests of the history screen reached via the toolbar's menu_historia action; it lists
 * duties, patrols, flights, fires and journal entries together. seed() creates one record of each
 * kind through the API, as the users who make them. open() navigates to HistoriaFragment and keeps
 * its view and HistoriaViewModel. search() clicks search and waits until the adapter shows the
 * view model's successful result. Tests then check the filters, button colours, the trail and
 * point maps, the CSV export and deletion.
 */
package pl.evtatro.mobile.ui

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import pl.evtatro.mobile.data.model.DziennikAddRequest
import pl.evtatro.mobile.data.model.FireReportRequest
import pl.evtatro.mobile.data.model.GpsPointRequest
import pl.evtatro.mobile.data.model.HistoriaEntryDto
import pl.evtatro.mobile.ui.historia.HistoriaAdapter
import pl.evtatro.mobile.ui.historia.HistoriaFragment
import pl.evtatro.mobile.ui.historia.HistoriaViewModel
import pl.evtatro.mobile.ui.main.MainActivity
import pl.evtatro.mobile.util.NetworkResult
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class HistoriaTest : ServerTest() {

    private lateinit var main: MainActivity
    private lateinit var view: View
    private lateinit var vm: HistoriaViewModel
    /**
     * Looked up on each access, so it follows the view stored by the latest open().
     */
    private val rv get() = view.findViewById<RecyclerView>(R.id.rvHistoria)
    private val entries: List<HistoriaEntryDto> get() = (rv.adapter as HistoriaAdapter).currentList

    /** Duty, patrol with a trail, open flight, fire with a point and a journal entry, as their users make them. */
    private fun seed() = runBlocking {
        loginAs("dyzurny"); api.dutyStart(); api.dutyEnd()
        api.reportFire(FireReportRequest("Borki", "12a", 52.1, 21.0, null, "confirmed"))
        api.addDziennik(DziennikAddRequest(LocalDate.now().toString(), "00:00", "Telefon", "00:05", "Straż"))
        loginAs("patrol"); api.patrolStart()
        api.sendGps(GpsPointRequest(52.1, 21.1, null)); api.sendGps(GpsPointRequest(52.2, 21.2, null)); api.patrolEnd()
        loginAs("pilot"); api.flightStart()
    }

    private fun open(login: String) {
        loginAs(login)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.toolbar.menu.performIdentifierAction(R.id.menu_historia, 0)
        waitFor("historia") {
            // Navigation completes later, so this waits until the primary fragment is a
            // HistoriaFragment before storing its view. A ViewModelProvider on that fragment
            // returns the fragment's own view model.
            val f = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
                .childFragmentManager.primaryNavigationFragment
            (f is HistoriaFragment).also { if (it) { view = f!!.requireView(); vm = ViewModelProvider(f!!)[HistoriaViewModel::class.java] } }
        }
    }

    private fun click(id: Int) = view.findViewById<View>(id).performClick()
    private fun search(): List<String> {
        click(R.id.btnSearch)
        // Results count only when the view model holds Success and the adapter shows that same
        // data.
        waitFor("results") { vm.entries.value.let { it is NetworkResult.Success && it.data == entries } }
        return entries.map { it.entryType }
    }
    /**
     * Row view of the first entry of that type; the !! fails if that position has no view holder.
     */
    private fun row(type: String) = rv.findViewHolderForAdapterPosition(entries.indexOfFirst { it.entryType == type })!!.itemView
    private fun Spinner.pick(item: String) = setSelection((0 until count).first { getItemAtPosition(it) == item })
    private fun pickDate(field: Int, date: LocalDate) {
        click(field)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based; idling afterwards lets the field show the picked
        // date.
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Depth-first search for the first MapView in a view tree, or null.
     */
    private fun View.map(): MapView? = this as? MapView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.map() }

    @Test
    fun searchFiltersByTypeCompanyUserAndDates() {
        seed()
        open("koordynator")
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tvPrompt).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layoutFilters).visibility)
        // One entry of each of the five seeded types; the list is sorted because order is not
        // checked.
        assertEquals(listOf("duty", "dziennik", "fire", "flight", "patrol"), search().sorted())
        assertEquals(View.GONE, view.findViewById<View>(R.id.tvPrompt).visibility)

        val types = listOf(R.id.btnTypeDyzury to "duty", R.id.btnTypePatrole to "patrol", R.id.btnTypeLoty to "flight",
            R.id.btnTypePozary to "fire", R.id.btnTypeDziennik to "dziennik")
        for ((button, type) in types) {
            click(button)
            // The chosen button stands out and its label stays readable on its fill.
            val chosen = view.findViewById<MaterialButton>(button)
            val other = view.findViewById<MaterialButton>(types.first { it.first != button }.first)
            fun fill(b: MaterialButton) = b.backgroundTintList!!.defaultColor
            assertNotEquals(fill(other), fill(chosen))
            // 4.5 is the WCAG AA contrast ratio for normal text.
            for (b in listOf(chosen, other)) assertTrue(ColorUtils.calculateContrast(b.currentTextColor, fill(b)) >= 4.5)
            assertEquals(listOf(type), search())
            click(button) // a second click clears the type
        }
        val company = view.findViewById<Spinner>(R.id.spinnerCompany)
        val user = view.findViewById<Spinner>(R.id.spinnerUser)
        // Seven companies and eleven users, including the all-units choice picked below.
        waitFor("spinners") { company.count == 7 && user.count == 11 }
        company.pick("Nadleśnictwo Garwolin")
        // Only the pilot's flight belongs to this unit.
        assertEquals(listOf("flight"), search())
        company.pick("Wszystkie jednostki")
        user.pick("Daniel Dyżurny")
        // These three records were made by dyzurny.
        assertEquals(listOf("duty", "dziennik", "fire"), search().sorted())
        // A start date of tomorrow excludes everything.
        pickDate(R.id.etDateFrom, LocalDate.now().plusDays(1))
        assertEquals(listOf<String>(), search())
        pickDate(R.id.etDateFrom, LocalDate.now().minusDays(1))
        // With both from and to set to yesterday, today's records still fall outside. An empty
        // result also shows a toast and hides the export bar.
        pickDate(R.id.etDateTo, LocalDate.now().minusDays(1))
        assertEquals(LocalDate.now().minusDays(1).toString(), view.findViewById<EditText>(R.id.etDateTo).text.toString())
        assertEquals(listOf<String>(), search())
        assertEquals("Brak wyników", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, view.findViewById<View>(R.id.layoutExport).visibility)
        main.finish()

        // A duty officer sees no company/user filters and cannot delete.
        open("dyzurny")
        assertEquals(View.GONE, view.findViewById<View>(R.id.layoutFilters).visibility)
        // With no filters dyzurny still gets all five entries.
        assertEquals(5, search().size)
        assertEquals(View.GONE, row("fire").findViewById<View>(R.id.btnDelete).visibility)
    }

    @Test
    fun entriesShowTrailAndPointExportAndDelete() {
        seed()
        open("koordynator")
        search()
        row("flight").findViewById<View>(R.id.btnTrail).performClick()
        // The open flight has no trail points, so a toast appears instead of a dialog.
        waitFor("no points") { ShadowToast.getTextOfLatestToast() == "Brak punktów trasy" }
        row("patrol").findViewById<View>(R.id.btnTrail).performClick()
        waitFor("trail") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val trail = ShadowDialog.getLatestDialog().window!!.decorView.map()!!
        // Turning off the data connection keeps the map from fetching tiles during the test.
        trail.setUseDataConnection(false)
        // The polyline holds the two GPS points in the order they were sent.
        assertEquals(listOf(GeoPoint(52.1, 21.1), GeoPoint(52.2, 21.2)), trail.overlays.filterIsInstance<Polyline>().single().actualPoints)
        ShadowDialog.getLatestDialog().dismiss()

        // A duty row has no map button.
        assertEquals(View.GONE, row("duty").findViewById<View>(R.id.btnMap).visibility)
        row("fire").findViewById<View>(R.id.btnMap).performClick()
        val point = ShadowDialog.getLatestDialog() as AlertDialog
        val map = point.window!!.decorView.map()!!
        map.setUseDataConnection(false)
        assertEquals(GeoPoint(52.1, 21.0), map.overlays.filterIsInstance<Marker>().single().position)
        point.dismiss()

        click(R.id.btnExportExcel)
        // Export starts a chooser; its EXTRA_INTENT is the real send intent.
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "text/csv", send.action to send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(uri.toString(), uri.toString().startsWith("content://pl.evtatro.mobile.fileprovider/exports/historia_"))
        // The shared file is read from cacheDir/exports by the URI's last segment; rows end with
        // CRLF.
        val lines = File(File(main.cacheDir, "exports"), uri.lastPathSegment!!).readText().split("\r\n")
        // The header starts with a byte order mark and uses semicolons as separators.
        assertEquals("\uFEFFTyp;Imię i nazwisko;Jednostka;Początek;Koniec;Szczegóły", lines[0])
        // The header, five entries and the empty piece after the final CRLF make seven parts.
        assertEquals(7, lines.size)
        assertTrue(lines.any { it.startsWith("Pożar;Daniel Dyżurny;Nadleśnictwo Celestynów;") && it.endsWith(";;Leśnictwo Borki, adres 12a, WGS84: 52.1, 21.0") })
        // A details field that contains a semicolon is wrapped in quotes.
        assertTrue(lines.any { it.startsWith("Dziennik;") && it.endsWith(";\"Przyjęto 00:00: Telefon; przekazano 00:05: Straż\"") })

        // Delete after confirmation; the list reloads with the same type filter.
        click(R.id.btnTypePozary)
        search()
        row("fire").findViewById<View>(R.id.btnDelete).performClick()
        // Confirmation is still pending, so the fire is still stored.
        assertEquals(1, synchronized(server.state) { server.state.fires.size })
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("deleted") { entries.isEmpty() }
        assertEquals(0, synchronized(server.state) { server.state.fires.size })
    }
}
