/*
 * Carries an id and a name, each bound to its JSON key by Gson.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class RdlpDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String
)
