/*
 * Carries a new fire report for Gson serialization; reportType defaults to "suspicion" when the
 * caller omits it.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class FireReportRequest(
    val lesnictwo: String,
    @SerializedName("adres_lesny") val adresLesny: String,
    val latitude: Double?,
    val longitude: Double?,
    val coordinates: String?,
    @SerializedName("report_type") val reportType: String? = "suspicion"
)
