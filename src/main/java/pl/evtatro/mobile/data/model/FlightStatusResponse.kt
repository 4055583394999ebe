/*
 * Decodes the server's is_on_flight flag into isOnFlight via Gson.
 */
package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

data class FlightStatusResponse(
    @SerializedName("is_on_flight") val isOnFlight: Boolean
)
