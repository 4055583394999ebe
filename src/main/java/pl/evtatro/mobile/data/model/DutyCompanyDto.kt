/*
 * Company record with the same fields as CompanyDto, plus the users under on_duty.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * The onDuty list holds DutyUserDto entries.
 */
data class DutyCompanyDto(
    val id: Int,
    val name: String,
    @SerializedName("is_coordinator") val isCoordinator: Boolean,
    @SerializedName("rdlp_id") val rdlpId: Int?,
    @SerializedName("on_duty") val onDuty: List<DutyUserDto>
)
