/*
 * Holds one user's trail: a start time, an end time that may be null, and a list of TrailPointDto
 * points.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class TrailDto(
    val user: String,
    @SerializedName("started_at") val startedAt: String,
    @SerializedName("ended_at") val endedAt: String?,
    val points: List<TrailPointDto>
)
