package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * A single entry in the journal (dziennik).
 */
data class DziennikEntryDto(
    val id: Int,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("user_name") val userName: String,
    @SerializedName("company_id") val companyId: Int,
    @SerializedName("company_name") val companyName: String,
    val date: String,
    @SerializedName("received_time") val receivedTime: String,
    @SerializedName("received_info") val receivedInfo: String,
    @SerializedName("forwarded_time") val forwardedTime: String,
    @SerializedName("forwarded_info") val forwardedInfo: String,
    @SerializedName("created_at") val createdAt: String?
)
