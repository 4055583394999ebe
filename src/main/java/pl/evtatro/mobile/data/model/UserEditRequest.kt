package pl.evtatro.mobile.data.model

/**
 * Request body for editing a user. The parameter names are the JSON keys; Gson omits the null
 * ones, so only the fields given are changed.
 */
@Suppress("PropertyName")
data class UserEditRequest(
    val login: String?,
    val password: String?,
    val first_name: String?,
    val last_name: String?,
    val phone: String?,
    val email: String?,
    val company_id: Int?,
    val rdlp_id: Int?,
    val role: String?,
    val function: String?,
    val gps_interval_seconds: Int?,
)
