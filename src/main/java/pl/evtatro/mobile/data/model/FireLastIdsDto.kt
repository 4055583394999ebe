package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * The most recent event IDs for both patrol and duty.
 */
data class FireLastIdsDto(
    @SerializedName("patrol_suspicion") val patrolSuspicion: Int,
    @SerializedName("patrol_confirmed") val patrolConfirmed: Int,
    @SerializedName("duty_suspicion") val dutySuspicion: Int,
    @SerializedName("duty_confirmed") val dutyConfirmed: Int
)
