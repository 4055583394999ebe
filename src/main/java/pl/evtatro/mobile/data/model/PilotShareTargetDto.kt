/*
 * A plain id and name pair, with no JSON keys renamed.
 */
package pl.evtatro.mobile.data.model

data class PilotShareTargetDto(
    val id: Int,
    val name: String
)
