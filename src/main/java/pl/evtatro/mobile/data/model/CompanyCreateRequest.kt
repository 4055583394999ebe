/*
 * Body for creating a company; by default isCoordinator is false and rdlpId is null.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class CompanyCreateRequest(
    val name: String,
    @SerializedName("is_coordinator") val isCoordinator: Boolean = false,
    @SerializedName("rdlp_id") val rdlpId: Int? = null,
)
