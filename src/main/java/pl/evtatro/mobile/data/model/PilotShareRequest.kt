/*
 * Request body whose only field is a required, non-null rdlp_id.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class PilotShareRequest(
    @SerializedName("rdlp_id") val rdlpId: Int
)
