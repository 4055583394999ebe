/*
 * Holds a share target's id with its full, company and rdlp names, each read from a snake_case
 * JSON key.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class ShareTargetDto(
    val id: Int,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("company_name") val companyName: String,
    @SerializedName("rdlp_name") val rdlpName: String
)
