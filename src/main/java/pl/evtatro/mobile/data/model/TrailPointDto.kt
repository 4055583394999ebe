/*
 * Gives one position as lat and lng, while accuracy and time may be null.
 */
package pl.evtatro.mobile.data.model

data class TrailPointDto(
    val lat: Double,
    val lng: Double,
    val accuracy: Double?,
    val time: String?
)
