/*
 * A company with its coordinator flag and a non-null list of pilots.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class PilotCompanyDto(
    val id: Int,
    val name: String,
    @SerializedName("is_coordinator") val isCoordinator: Boolean,
    val pilots: List<PilotUserDto>
)
