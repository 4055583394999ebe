/*
 * Describes a company, its coordinator flag, and the users listed under its on_patrol JSON key.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class PatrolCompanyDto(
    val id: Int,
    val name: String,
    @SerializedName("is_coordinator") val isCoordinator: Boolean,
    @SerializedName("rdlp_id") val rdlpId: Int?,
    @SerializedName("on_patrol") val onPatrol: List<PatrolUserDto>
)
