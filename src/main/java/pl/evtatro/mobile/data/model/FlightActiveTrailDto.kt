package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * DTO dla aktywnej trasy lotniczej.
 */
data class FlightActiveTrailDto(
    @SerializedName("flight_log_id") val flightLogId: Int,
    @SerializedName("user_id") val userId: Int,
    val user: String,
    val company: String,
    @SerializedName("started_at") val startedAt: String,
    val points: List<TrailPointDto>
)
