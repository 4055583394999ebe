/*
 * One user within a company's on_patrol list; since, patrolLogId and lastGpsAt may be null.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class PatrolUserDto(
    val id: Int,
    val name: String,
    val phone: String,
    val since: String?,
    @SerializedName("patrol_log_id") val patrolLogId: Int?,
    @SerializedName("last_gps_at") val lastGpsAt: String?
)
