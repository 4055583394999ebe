/*
 * Holds one zone name and its integer danger level for a fire danger forecast.
 */
package pl.evtatro.mobile.data.model

data class FireDangerZone(
    val zone: String,
    val level: Int          // danger level
)
