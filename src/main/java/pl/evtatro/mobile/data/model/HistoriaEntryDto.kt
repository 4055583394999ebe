/*
 * Carries one history row deserialized by Gson, mapping snake_case JSON keys to camelCase
 * properties via SerializedName.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Times, log id and detail can be null.
 */
data class HistoriaEntryDto(
    val name: String,
    val company: String,
    val type: String,
    @SerializedName("started_at") val startedAt: String?,
    @SerializedName("ended_at")   val endedAt: String?,
    @SerializedName("log_id")     val logId: Int?,
    @SerializedName("entry_type") val entryType: String,
    @SerializedName("entry_id")   val entryId: Int,
    val detail: String?
)
