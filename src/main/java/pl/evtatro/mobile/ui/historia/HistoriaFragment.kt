/*
 * Searches the server's history entries and acts on the results. Type buttons keep at most one
 * rola, and roles for which canSeeAll or canManageUsers holds also get company and user spinners
 * whose positions map to ids through parallel lists; search reads all filters and hands them to
 * HistoriaViewModel, whose entries LiveData fills the list. A row can open its trail on a map in a
 * dialog or, for roles that manage users, be deleted, and the shown list can be shared as a
 * semicolon-separated CSV file.
 */
package pl.evtatro.mobile.ui.historia

import android.app.DatePickerDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.coroutines.launch

import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Polyline

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.TrailDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.databinding.FragmentHistoriaBinding
import pl.evtatro.mobile.util.DateUtils
import pl.evtatro.mobile.util.NetworkResult

class HistoriaFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws if used outside that span.
     */
    private var _binding: FragmentHistoriaBinding? = null
    private val binding get() = _binding!!
    private lateinit var viewModel: HistoriaViewModel
    private lateinit var sessionManager: SessionManager
    private lateinit var adapter: HistoriaAdapter

    /** Index 0 is null, the "all" row, as in DziennikFragment. */
    private val companyIds = mutableListOf<Int?>()
    /**
     * Parallel to companyIds: spinner position i names the company whose id is companyIds[i].
     */
    private val companyNames = mutableListOf<String>()
    private val userIds = mutableListOf<Int?>()
    private val userNames = mutableListOf<String>()

    /** The server's rola filter; null means all types. */
    private var selectedRola: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHistoriaBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireContext())
        // Keyed to this fragment, so the view model and its LiveData outlive view recreation, for
        // example after rotation.
        viewModel = ViewModelProvider(this, HistoriaViewModelFactory(sessionManager)).get(HistoriaViewModel::class.java)

        // The delete action is offered only to roles for which canManageUsers is true; the view
        // model carries out the delete.
        adapter = HistoriaAdapter(
            canDelete = sessionManager.canManageUsers(),
            onTrail = { logId -> loadTrail(logId) },
            onDelete = { type, id -> viewModel.deleteEntry(type, id) }
        )
        binding.rvHistoria.layoutManager = LinearLayoutManager(context)
        binding.rvHistoria.adapter = adapter

        // Przyciski typu — ponowne kliknięcie wybranego czyści filtr
        val typeButtons = listOf(
            binding.btnTypeDyzury to "dyzur",
            binding.btnTypePatrole to "patrol",
            binding.btnTypeLoty to "lot",
            binding.btnTypePozary to "pozar",
            binding.btnTypeDziennik to "dziennik"
        )
        typeButtons.forEach { (button, rola) ->
            button.setOnClickListener {
                // Only one type is kept at a time: with patrol chosen, clicking lot switches
                // straight to lot.
                selectedRola = if (selectedRola == rola) null else rola
                updateTypeButtons(typeButtons)
            }
        }
        updateTypeButtons(typeButtons)

        binding.etDateFrom.setOnClickListener { showDatePicker(binding.etDateFrom) }
        binding.etDateTo.setOnClickListener { showDatePicker(binding.etDateTo) }
        binding.btnSearch.setOnClickListener { search() }
        binding.btnExportExcel.setOnClickListener { exportCsv() }

        // Filtry admina
        if (sessionManager.canManageUsers() || sessionManager.canSeeAll()) {
            // Company and user lists are fetched only when the filters are shown; otherwise search
            // sends null for both.
            binding.layoutFilters.visibility = View.VISIBLE
            viewModel.loadCompanies()
            viewModel.loadUsers()
        } else {
            binding.layoutFilters.visibility = View.GONE
        }

        viewModel.companies.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                // Each success rebuilds both lists from scratch, with null and the all-units label
                // at index 0, so a repeated result does not duplicate rows.
                companyIds.clear(); companyNames.clear()
                companyIds.add(null); companyNames.add("Wszystkie jednostki")
                result.data.forEach { companyIds.add(it.id); companyNames.add(it.name) }
                val spinnerAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, companyNames)
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                // A new adapter resets the spinner to position 0, dropping an earlier company
                // choice.
                binding.spinnerCompany.adapter = spinnerAdapter
            }
        }

        viewModel.users.observe(viewLifecycleOwner) { result ->
            if (result is NetworkResult.Success) {
                userIds.clear(); userNames.clear()
                userIds.add(null); userNames.add("Wszyscy użytkownicy")
                result.data.forEach { userIds.add(it.id); userNames.add(it.fullName) }
                val spinnerAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, userNames)
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                binding.spinnerUser.adapter = spinnerAdapter
            }
        }

        // entries emits only after a search, so the prompt stays until the first one.
        binding.tvPrompt.visibility = View.VISIBLE
        viewModel.entries.observe(viewLifecycleOwner) { result ->
            binding.tvPrompt.visibility = View.GONE
            binding.progressBar.visibility = View.GONE
            // Every emission hides the prompt and progress bar first; Loading then shows the
            // progress bar again.
            when (result) {
                is NetworkResult.Success -> {
                    // The list is replaced even when empty, so rows from an earlier search
                    // disappear.
                    adapter.submitList(result.data)
                    val hasData = result.data.isNotEmpty()
                    binding.layoutExport.visibility = if (hasData) View.VISIBLE else View.GONE
                    binding.layoutTableHeader.visibility = if (hasData) View.VISIBLE else View.GONE
                    if (!hasData) Toast.makeText(context, "Brak wyników", Toast.LENGTH_SHORT).show()
                }
                is NetworkResult.Error -> Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                is NetworkResult.Loading -> binding.progressBar.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Tints the button whose rola equals selectedRola with primary and the others with
     * surface_variant; with null selected, none is highlighted.
     */
    private fun updateTypeButtons(buttons: List<Pair<com.google.android.material.button.MaterialButton, String>>) {
        buttons.forEach { (button, rola) ->
            val color = if (rola == selectedRola) R.color.primary else R.color.surface_variant
            button.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), color))
        }
    }

    private fun search() {
        // -1 when the filters are hidden, which the range check below turns into no company
        // filter.
        val companyPos = if (binding.layoutFilters.visibility == View.VISIBLE) binding.spinnerCompany.selectedItemPosition else -1
        // The bounds check also covers an empty spinner or one not yet given its list, both of
        // which report position -1.
        val companyId = if (companyPos >= 0 && companyPos < companyIds.size) companyIds[companyPos] else null

        val userPos = if (binding.layoutFilters.visibility == View.VISIBLE) binding.spinnerUser.selectedItemPosition else -1
        val userId = if (userPos >= 0 && userPos < userIds.size) userIds[userPos] else null

        // Blank fields become null so the server gets no date bound; filled ones hold yyyy-MM-dd
        // from showDatePicker.
        val dateFrom = binding.etDateFrom.text?.toString()?.ifEmpty { null }
        val dateTo = binding.etDateTo.text?.toString()?.ifEmpty { null }

        viewModel.search(companyId, userId, selectedRola, dateFrom, dateTo)
    }

    private fun loadTrail(logId: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).getTrail(logId)
                val trail = resp.body()
                // A non-2xx response or an empty body shows the HTTP code instead of a map.
                if (resp.isSuccessful && trail != null) showTrail(trail)
                else Toast.makeText(context, "Błąd: ${resp.code()}", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(context, e.message ?: "Błąd sieci", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showTrail(trail: TrailDto) {
        // Returns quietly if the fragment has no context by the time the trail arrives.
        val ctx = context ?: return
        val points = trail.points.orEmpty().map { GeoPoint(it.lat, it.lng) }
        if (points.isEmpty()) {
            Toast.makeText(ctx, "Brak punktów trasy", Toast.LENGTH_SHORT).show()
            return
        }
        val map = MapView(ctx).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (320 * resources.displayMetrics.density).toInt())
            controller.setZoom(16.0)
            // Starts centred on the first point at zoom 16, which is what a one-point trail keeps.
            controller.setCenter(points.first())
        }
        map.overlays.add(Polyline(map).apply {
            setPoints(points)
            outlinePaint.color = ContextCompat.getColor(ctx, R.color.primary)
        })
        // The bounding box needs the map's size, known only after its first layout.
        if (points.size > 1) {
            // With two or more points the view is fitted to all of them with a 48 px border once
            // the map has a size.
            map.addOnFirstLayoutListener { _, _, _, _, _ ->
                map.zoomToBoundingBox(BoundingBox.fromGeoPoints(points), false, 48)
            }
        }
        // The title joins the trail's user and its start time; dismissing the dialog detaches the
        // map.
        AlertDialog.Builder(ctx)
            .setTitle("${trail.user} — ${DateUtils.formatDateTime(trail.startedAt)}")
            .setView(map)
            .setPositiveButton("Zamknij", null)
            .setOnDismissListener { map.onDetach() }
            .show()
    }

    private fun exportCsv() {
        // Exports what the list currently shows, not a fresh query.
        val entries = adapter.currentList
        if (entries.isEmpty()) {
            Toast.makeText(context, "Brak danych do eksportu", Toast.LENGTH_SHORT).show()
            return
        }
        val ctx = requireContext()
        // Starts with a byte order mark so readers that check for one open the file as UTF-8.
        val sb = StringBuilder("\uFEFF")
        // Six columns separated by semicolons, rows ending in CRLF; the header order matches the
        // fields appended below.
        sb.append("Typ;Imię i nazwisko;Jednostka;Początek;Koniec;Szczegóły\r\n")
        entries.forEach { e ->
            sb.append(listOf(
                e.type, e.name, e.company,
                DateUtils.formatDateTime(e.startedAt),
                DateUtils.formatDateTime(e.endedAt),
                e.detail ?: ""
            ).joinToString(";") { csvField(it) }).append("\r\n")
        }
        try {
            val dir = File(ctx.cacheDir, "exports").apply { mkdirs() }
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            // Named by the current time to the second, so two exports within one second write the
            // same file.
            val file = File(dir, "historia_$stamp.csv")
            file.writeText(sb.toString(), Charsets.UTF_8)
            // getUriForFile throws IllegalArgumentException if the provider's paths do not cover
            // this file, which the catch reports.
            val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/csv"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(intent, "Eksportuj"))
        } catch (e: Exception) {
            Toast.makeText(ctx, e.message ?: "Błąd eksportu", Toast.LENGTH_SHORT).show()
        }
    }

    /** Quotes a field holding the separator, a quote or a line break. */
    private fun csvField(value: String?): String {
        val v = value ?: ""
        // Example: a;b becomes "a;b" and say "hi" becomes "say ""hi"""; plain text, and null
        // turned empty, pass unchanged.
        return if (v.any { it == ';' || it == '"' || it == '\n' || it == '\r' }) "\"" + v.replace("\"", "\"\"") + "\"" else v
    }

    private fun showDatePicker(target: android.widget.EditText) {
        val c = Calendar.getInstance()
        // Opens on today's date; the picker's month is zero-based, so month 2 is written as 03,
        // giving yyyy-MM-dd.
        DatePickerDialog(requireContext(), { _, y, m, d ->
            target.setText(String.format("%04d-%02d-%02d", y, m + 1, d))
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * Drops the binding so the destroyed view tree is not held while the fragment lives on.
     */
    override fun onDestroyView() { _binding = null; super.onDestroyView() }
}
