/*
 * Renders history entries as RecyclerView rows with name, company, date, time range, duration and
 * optional detail, and shows map, trail and delete buttons only when the entry or the canDelete
 * flag allows them. The adapter performs no actions itself: the trail button passes logId to
 * onTrail, and delete passes entryType and entryId to onDelete only after a confirmation dialog.
 * DiffCallback keys rows on entryType plus entryId, so submitList updates rows in place.
 */
package pl.evtatro.mobile.ui.historia

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.evtatro.mobile.data.model.HistoriaEntryDto
import pl.evtatro.mobile.databinding.ItemHistoriaBinding
import pl.evtatro.mobile.ui.common.FireMapDialog
import pl.evtatro.mobile.util.DateUtils

/**
 * canDelete is fixed for the adapter's lifetime, so a change in delete permission needs a new
 * adapter.
 */
class HistoriaAdapter(
    private val canDelete: Boolean,
    private val onTrail: (logId: Int) -> Unit,
    private val onDelete: (entryType: String, entryId: Int) -> Unit
) : ListAdapter<HistoriaEntryDto, HistoriaAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemHistoriaBinding.inflate(
            LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemHistoriaBinding)
        : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holders are recycled, so every optional view gets its visibility set in both branches
         * and its listener replaced. Dropping an else branch would leave a previous entry's button
         * showing.
         */
        fun bind(entry: HistoriaEntryDto) {
            binding.tvName.text    = entry.name
            binding.tvCompany.text = entry.company

            // Data
            val date = DateUtils.parseIso(entry.startedAt)
            // Zero-padded day.month.year, so day 5 of month 3 shows as 05.03 followed by the
            // four-digit year. The date is blank when parseIso returns null.
            binding.tvDate.text = if (date != null)
                "%02d.%02d.%04d".format(date.dayOfMonth, date.monthValue, date.year)
            else ""

            // Godziny
            val start = DateUtils.formatTime(entry.startedAt)
            // Without endedAt, the end label is a status: entries whose type is exactly "Pożar"
            // read "Aktywny", and all others read "W trakcie".
            val end   = if (entry.endedAt != null) DateUtils.formatTime(entry.endedAt)
                        else if (entry.type == "Pożar") "Aktywny" else "W trakcie"
            binding.tvTime.text = "$start — $end"
            binding.tvDuration.text = DateUtils.formatDuration(entry.startedAt, entry.endedAt)

            // Detail
            if (entry.detail != null) {
                binding.tvDetail.visibility = View.VISIBLE
                binding.tvDetail.text = entry.detail
            } else {
                binding.tvDetail.visibility = View.GONE
            }

            // Mapa (jeśli detail zawiera WGS84)
            val wgs84 = parseWgs84(entry.detail)
            if (wgs84 != null) {
                binding.btnMap.visibility = View.VISIBLE
                // The listener captures this entry's parsed coordinates, with latitude first and
                // longitude second.
                binding.btnMap.setOnClickListener {
                    FireMapDialog.show(binding.root.context, wgs84.first, wgs84.second)
                }
            } else {
                binding.btnMap.visibility = View.GONE
            }

            // Ślad
            if (entry.logId != null) {
                binding.btnTrail.visibility = View.VISIBLE
                binding.btnTrail.setOnClickListener { onTrail(entry.logId) }
            } else {
                binding.btnTrail.visibility = View.GONE
            }

            // Usuwanie
            if (canDelete) {
                binding.btnDelete.visibility = View.VISIBLE
                binding.btnDelete.setOnClickListener {
                    // onDelete runs only from the positive button, while "Anuluj" just dismisses,
                    // so nothing is removed without confirmation.
                    AlertDialog.Builder(binding.root.context)
                        .setTitle("Potwierdzenie")
                        .setMessage("Czy na pewno chcesz usunąć ten wpis?")
                        .setPositiveButton("Usuń") { _, _ ->
                            onDelete(entry.entryType, entry.entryId)
                        }
                        .setNegativeButton("Anuluj", null)
                        .show()
                }
            } else {
                binding.btnDelete.visibility = View.GONE
            }

            // Ukryj sekcję akcji jeśli nie ma nic do pokazania
            val hasAnyAction = entry.detail != null || entry.logId != null
                    || canDelete || wgs84 != null
            // The action row hides only when there is no detail, no logId and no coordinates, and
            // canDelete is false. When canDelete is true, it always shows.
            binding.llActions.visibility = if (hasAnyAction) View.VISIBLE else View.GONE
        }
    }

    /** Parsuje detail string i zwraca Pair(lat, lon) jeśli zawiera współrzędne WGS84. */
    private fun parseWgs84(detail: String?): Pair<Double, Double>? {
        if (detail == null) return null
        // Only the first "WGS84:" marker counts. For example, "pos WGS84: 50.06, 19.94" leaves the
        // tail "50.06, 19.94", which splits into two trimmed parts and returns 50.06 to 19.94. A
        // third comma-separated part, or text after the longitude, gives null.
        val idx = detail.indexOf("WGS84:")
        if (idx < 0) return null
        val coordStr = detail.substring(idx + "WGS84:".length).trim()
        val parts = coordStr.split(",").map { it.trim() }
        if (parts.size == 2) {
            val lat = parts[0].toDoubleOrNull()
            val lon = parts[1].toDoubleOrNull()
            if (lat != null && lon != null) return lat to lon
        }
        return null
    }

    /**
     * Two rows are the same item only when both entryType and entryId match. Contents compare with
     * ==, so any changed field rebinds the row.
     */
    class DiffCallback : DiffUtil.ItemCallback<HistoriaEntryDto>() {
        override fun areItemsTheSame(a: HistoriaEntryDto, b: HistoriaEntryDto) =
            a.entryType == b.entryType && a.entryId == b.entryId
        override fun areContentsTheSame(a: HistoriaEntryDto, b: HistoriaEntryDto) = a == b
    }
}
