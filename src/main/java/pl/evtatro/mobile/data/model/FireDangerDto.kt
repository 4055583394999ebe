package pl.evtatro.mobile.data.model

/**
 * Fire danger levels per zone.
 *
 * @property zones List of fire danger zones with their levels
 * @property hour Forecast hour
 * @property date Forecast date
 */
data class FireDangerDto(
    val zones: List<FireDangerZone>,
    val hour: String,
    val date: String
)
