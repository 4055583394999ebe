/*
 * Request body for adding an entry, with the date and times as plain strings.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only the forwarded fields are nullable; the date and received values must be given.
 */
data class DziennikAddRequest(
    val date: String,
    @SerializedName("received_time") val receivedTime: String,
    @SerializedName("received_info") val receivedInfo: String,
    @SerializedName("forwarded_time") val forwardedTime: String?,
    @SerializedName("forwarded_info") val forwardedInfo: String?
)
