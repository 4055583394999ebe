/*
 * Generic server reply whose fields are all nullable, so missing JSON keys stay null.
 */
package pl.evtatro.mobile.data.model

data class ApiResponse(
    val ok: Boolean?,
    val error: String?,
    val id: Int?,
)
