package pl.evtatro.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Odpowiedź z serwera z interwałem wysyłki GPS.
 */
data class GpsIntervalResponse(
    @SerializedName("interval") val interval: Int
)
