package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * A user as the server sends it from /api/login, /api/me and /api/users. Gson ignores Kotlin
 * nullability, so the nullable fields are the ones the server may leave out.
 */
data class UserDto(
    val id: Int,
    val login: String,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("full_name") val fullName: String,
    val phone: String?,
    val email: String?,
    @SerializedName("company_id") val companyId: Int,
    @SerializedName("company_name") val companyName: String?,
    @SerializedName("rdlp_id") val rdlpId: Int?,
    @SerializedName("rdlp_name") val rdlpName: String?,
    val role: String,
    val function: String,
    @SerializedName("gps_interval") val gpsInterval: Int = 120,
    @SerializedName("is_on_duty") val isOnDuty: Boolean = false,
    @SerializedName("is_on_patrol") val isOnPatrol: Boolean = false,
    @SerializedName("is_on_flight") val isOnFlight: Boolean = false,
    @SerializedName("has_pilot_module") val hasPilotModule: Boolean = false,
)
