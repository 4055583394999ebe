/*
 * Holds one fire report as decoded by Gson. Snake_case JSON keys are mapped through
 * SerializedName, other fields match their property names, and latitude and longitude may be null.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class FireReportDto(
    val id: Int,
    val type: String,
    val user: String,
    val company: String,
    val function: String,
    val lesnictwo: String,
    @SerializedName("adres_lesny") val adresLesny: String,
    val latitude: Double?,
    val longitude: Double?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("can_edit") val canEdit: Boolean,
    @SerializedName("shared_by") val sharedBy: String? = null
)
