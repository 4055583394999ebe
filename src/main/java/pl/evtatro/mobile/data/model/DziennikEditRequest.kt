/*
 * Edit body with the same fields as DziennikAddRequest, plus the id of the entry it targets.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * It uses the same JSON keys and nullability as the add request.
 */
data class DziennikEditRequest(
    val id: Int,
    val date: String,
    @SerializedName("received_time") val receivedTime: String,
    @SerializedName("received_info") val receivedInfo: String,
    @SerializedName("forwarded_time") val forwardedTime: String?,
    @SerializedName("forwarded_info") val forwardedInfo: String?
)
