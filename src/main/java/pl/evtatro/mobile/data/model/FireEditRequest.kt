package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body for editing a fire detection.
 *
 * Carries the location and forestry assignment of an event.
 */
data class FireEditRequest(
    val lesnictwo: String,
    @SerializedName("adres_lesny") val adresLesny: String,
    val latitude: Double?,
    val longitude: Double?
)
