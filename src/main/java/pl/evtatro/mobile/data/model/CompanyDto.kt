/*
 * Holds one company as Gson reads it from JSON.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * rdlpId is nullable, so that link may be absent.
 */
data class CompanyDto(
    val id: Int,
    val name: String,
    @SerializedName("is_coordinator") val isCoordinator: Boolean,
    @SerializedName("rdlp_id") val rdlpId: Int?
)
