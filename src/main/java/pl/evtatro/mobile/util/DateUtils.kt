package pl.evtatro.mobile.util

import java.time.Duration
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The server sends ISO-8601 times ("2026-05-04T13:45:00", with or without fraction and offset).
 * Times with an offset are shown in the device's zone.
 */
object DateUtils {
    private val dateTime = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
    private val time = DateTimeFormatter.ofPattern("HH:mm")

    fun parseIso(value: String?): LocalDateTime? {
        if (value.isNullOrBlank()) return null
        val s = value.trim().replace(' ', 'T')
        return try {
            OffsetDateTime.parse(s).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
        } catch (_: Exception) {
            try { LocalDateTime.parse(s) } catch (_: Exception) { null }
        }
    }

    /** "04.05.2026 13:45"; an unparsable value is shown as it came. */
    fun formatDateTime(value: String?): String = parseIso(value)?.format(dateTime) ?: (value ?: "")

    fun formatTime(value: String?): String = parseIso(value)?.format(time) ?: (value ?: "")

    /** "2h 05m" from start to end, or to now while the entry is still open. */
    fun formatDuration(start: String?, end: String?): String {
        val from = parseIso(start) ?: return ""
        val to = if (end != null) parseIso(end) ?: return "" else LocalDateTime.now()
        val minutes = Duration.between(from, to).toMinutes().coerceAtLeast(0)
        return "%dh %02dm".format(minutes / 60, minutes % 60)
    }
}
