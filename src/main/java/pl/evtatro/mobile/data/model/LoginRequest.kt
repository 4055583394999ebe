/*
 * Login credentials sent as a body; rdlpId defaults to null when omitted.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    val login: String,
    val password: String,
    @SerializedName("rdlp_id") val rdlpId: Int? = null
)
