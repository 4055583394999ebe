/*
 * Holds a user's flight status and optional GPS time, with Gson mapping snake_case JSON keys onto
 * fields.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class PilotUserDto(
    val id: Int,
    val name: String,
    val phone: String,
    @SerializedName("is_on_flight") val isOnFlight: Boolean,
    val since: String?,
    @SerializedName("last_gps_at") val lastGpsAt: String?
)
