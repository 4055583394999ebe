/*
 * Login result pairing a token string with the user as UserDto.
 */
package pl.evtatro.mobile.data.model

data class LoginResponse(
    val token: String,
    val user: UserDto
)
