package pl.evtatro.mobile.data.model

/**
 * Pojedynczy wpis śladu: współrzędne i dokładność z GPS.
 * accuracy jest opcjonalne — może być null.
 */
data class GpsPointRequest(
    val lat: Double,
    val lng: Double,
    val accuracy: Float?
)
