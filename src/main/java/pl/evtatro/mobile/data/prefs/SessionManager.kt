package pl.evtatro.mobile.data.prefs

import android.content.Context
import android.content.SharedPreferences
import pl.evtatro.mobile.BuildConfig
import pl.evtatro.mobile.data.model.UserDto

/**
 * The logged-in session and the server address, kept in SharedPreferences. Every instance reads
 * the same file, so a session saved by one screen is seen by all.
 *
 * Roles: user, koordynator_pad, dyrektor, nadlesniczy, admin. Functions: dyzurny, patrol, pilot
 * for role user, otherwise the role name.
 */
class SessionManager(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("pad_session", Context.MODE_PRIVATE)

    /** The server address; runs and tests point the app at another server by setting it. */
    var baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, null) ?: BuildConfig.BASE_URL
        set(value) = prefs.edit().putString(KEY_BASE_URL, value).apply()

    fun saveToken(token: String) = prefs.edit().putString(KEY_TOKEN, token).apply()

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    fun saveUser(user: UserDto) {
        prefs.edit()
            .putInt(KEY_USER_ID, user.id)
            .putString(KEY_ROLE, user.role)
            .putString(KEY_FUNCTION, user.function)
            .putString(KEY_FULL_NAME, user.fullName)
            .putInt(KEY_COMPANY_ID, user.companyId)
            .putInt(KEY_RDLP_ID, user.rdlpId ?: 0)
            .putString(KEY_RDLP_NAME, user.rdlpName ?: "")
            .putBoolean(KEY_PILOT_MODULE, user.hasPilotModule)
            .apply()
    }

    fun isLoggedIn(): Boolean = getToken() != null

    /** Drops the session; the server address stays. */
    fun clear() {
        val url = prefs.getString(KEY_BASE_URL, null)
        prefs.edit().clear().apply()
        if (url != null) baseUrl = url
    }

    fun getUserId(): Int = prefs.getInt(KEY_USER_ID, 0)
    fun getUserRole(): String = prefs.getString(KEY_ROLE, "") ?: ""
    fun getUserFunction(): String = prefs.getString(KEY_FUNCTION, "") ?: ""
    fun getUserFullName(): String = prefs.getString(KEY_FULL_NAME, "") ?: ""
    fun getCompanyId(): Int = prefs.getInt(KEY_COMPANY_ID, 0)
    /** The id of the user's RDLP (its coordinating company), 0 when none. */
    fun getRdlpId(): Int = prefs.getInt(KEY_RDLP_ID, 0)
    fun getRdlpName(): String = prefs.getString(KEY_RDLP_NAME, "") ?: ""

    /** Users, units and the journal's edits: admin, dyrektor and koordynator PAD. */
    fun canManageUsers(): Boolean = getUserRole() in listOf("admin", "dyrektor", "koordynator_pad")

    /** The director level: admin and dyrektor. */
    fun hasElevatedRights(): Boolean = getUserRole() in listOf("admin", "dyrektor")

    /** Everyone above a unit's own staff sees all entries: every role but user. */
    fun canSeeAll(): Boolean = getUserRole() in listOf("admin", "dyrektor", "koordynator_pad", "nadlesniczy")

    /** Whether the user's RDLP uses the pilot module (the Piloci tab for non-pilots). */
    fun hasPilotModule(): Boolean = prefs.getBoolean(KEY_PILOT_MODULE, false)

    private companion object {
        const val KEY_BASE_URL = "base_url"
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
        const val KEY_ROLE = "role"
        const val KEY_FUNCTION = "function"
        const val KEY_FULL_NAME = "full_name"
        const val KEY_COMPANY_ID = "company_id"
        const val KEY_RDLP_ID = "rdlp_id"
        const val KEY_RDLP_NAME = "rdlp_name"
        const val KEY_PILOT_MODULE = "pilot_module"
    }
}
