/*
 * Request body for creating a user, in which Gson writes camelCase fields under snake_case keys
 * such as first_name and company_id.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * rdlpId may be null, and gpsInterval is 120 unless the caller passes another value.
 */
data class UserCreateRequest(
    val login: String,
    val password: String,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    val phone: String,
    val email: String,
    @SerializedName("company_id") val companyId: Int,
    @SerializedName("rdlp_id") val rdlpId: Int?,
    val role: String,
    val function: String,
    @SerializedName("gps_interval") val gpsInterval: Int = 120
)
