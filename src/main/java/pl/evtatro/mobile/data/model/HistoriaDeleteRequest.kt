package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * DTO dla usunięcia wpisu z historii.
 * entry_id: ID wpisu
 */
data class HistoriaDeleteRequest(
    @SerializedName("entry_type") val entryType: String,
    @SerializedName("entry_id") val entryId: Int
)
