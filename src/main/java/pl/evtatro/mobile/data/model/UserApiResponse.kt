/*
 * Wraps a user reply in which ok, error and user may each be null.
 */
package pl.evtatro.mobile.data.model

data class UserApiResponse(
    val ok: Boolean?,
    val error: String?,
    val user: UserDto?
)
