/*
 * Gson model of an active patrol trail: patrol log id, user, company, start time and its points.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class ActiveTrailDto(
    @SerializedName("patrol_log_id") val patrolLogId: Int,
    val user: String,
    val company: String,
    @SerializedName("started_at") val startedAt: String,
    val points: List<TrailPointDto>,
)
