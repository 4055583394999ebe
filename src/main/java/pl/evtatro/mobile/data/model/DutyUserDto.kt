/*
 * One on-duty user with a contact phone.
 */
package pl.evtatro.mobile.data.model

/**
 * since may be null.
 */
data class DutyUserDto(
    val id: Int,
    val name: String,
    val phone: String,
    val since: String?
)
