// Stand-in for the app's server, written for local runs and tests only. It is not the real
// backend: in-memory state, seed data from stubs/server/seed.json, no persistence.
package stubserver

import com.google.gson.JsonObject
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

class Company(val id: Int, var name: String, val isCoordinator: Boolean, var rdlpId: Int?, var hasPilotModule: Boolean)

class User(
    val id: Int, var login: String, var password: String, var firstName: String, var lastName: String,
    var phone: String, var email: String, var companyId: Int, var rdlpId: Int?,
    var role: String, var function: String, var gpsInterval: Int,
) {
    val fullName get() = "$firstName $lastName".trim()
}

class TrailPoint(val lat: Double, val lng: Double, val accuracy: Double?, val time: String)

/** One duty, patrol or flight; [kind] is "duty", "patrol" or "flight". Ids are shared by all kinds. */
class ActivityLog(
    val id: Int, val kind: String, val userId: Int, val userName: String, val companyId: Int,
    val companyName: String, val startedAt: String,
) {
    var endedAt: String? = null
    val points = mutableListOf<TrailPoint>()
    val isOpen get() = endedAt == null
}

class Fire(
    val id: Int, var type: String, val userId: Int, val userName: String, val companyId: Int,
    val companyName: String, val function: String, val rdlpId: Int?, var lesnictwo: String,
    var adresLesny: String, var latitude: Double?, var longitude: Double?, val coordinates: String?,
    val createdAt: String,
) {
    var resolvedAt: String? = null
    /** receiver user id -> full name of the user who shared it */
    val sharedWith = linkedMapOf<Int, String>()
}

class ChatMessage(val id: Int, val senderId: Int, val receiverId: Int?, val content: String, val createdAt: String)

class JournalEntry(
    val id: Int, val userId: Int, val userName: String, val companyId: Int, val companyName: String,
    var date: String, var receivedTime: String, var receivedInfo: String,
    var forwardedTime: String, var forwardedInfo: String, val createdAt: String,
)

class DangerZone(val zone: String, var level: Int)

/** All server state. Lock on this object (synchronized(state)) when reading it from tests. */
class StubState {
    val companies = mutableListOf<Company>()
    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, Int>()
    val logs = mutableListOf<ActivityLog>()
    val fires = mutableListOf<Fire>()
    val chat = mutableListOf<ChatMessage>()
    val journal = mutableListOf<JournalEntry>()
    /** pilot user id -> RDLP ids the pilot is shared to */
    val pilotShares = mutableMapOf<Int, MutableSet<Int>>()
    val dangerZones = mutableListOf<DangerZone>()
    var dangerHour = "09:00"
    var appVersionCode = 90
    var appVersionName = "4.9.49"

    private var nextId = mutableMapOf<String, Int>()
    fun newId(kind: String): Int {
        val n = (nextId[kind] ?: 0) + 1
        nextId[kind] = n
        return n
    }

    fun company(id: Int?) = companies.firstOrNull { it.id == id }
    fun user(id: Int?) = users.firstOrNull { it.id == id }
    fun rdlpOf(u: User): Int? = u.rdlpId ?: company(u.companyId)?.let { if (it.isCoordinator) it.id else it.rdlpId }
    fun openLog(userId: Int, kind: String) = logs.firstOrNull { it.userId == userId && it.kind == kind && it.isOpen }

    fun loadSeed(file: File) {
        val root = GSON.fromJson(file.readText(Charsets.UTF_8), JsonObject::class.java)
        root.getAsJsonArray("companies").forEach {
            val o = it.asJsonObject
            companies += Company(o.int("id")!!, o.str("name")!!, o.bool("is_coordinator") ?: false,
                o.int("rdlp_id"), o.bool("has_pilot_module") ?: false)
        }
        root.getAsJsonArray("users").forEach {
            val o = it.asJsonObject
            users += User(o.int("id")!!, o.str("login")!!, o.str("password")!!, o.str("first_name") ?: "",
                o.str("last_name") ?: "", o.str("phone") ?: "", o.str("email") ?: "", o.int("company_id")!!,
                o.int("rdlp_id"), o.str("role") ?: "user", o.str("function") ?: "dyzurny", o.int("gps_interval") ?: 120)
        }
        root.getAsJsonObject("fire_danger")?.let { fd ->
            fd.str("hour")?.let { dangerHour = it }
            fd.getAsJsonArray("zones")?.forEach {
                val o = it.asJsonObject
                dangerZones += DangerZone(o.str("zone")!!, o.int("level") ?: 0)
            }
        }
        // Later ids continue after the seeded ones.
        nextId["company"] = companies.maxOfOrNull { it.id } ?: 0
        nextId["user"] = users.maxOfOrNull { it.id } ?: 0
    }

    companion object {
        private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        fun now(): String = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(TIME)
    }
}

// ── JSON field helpers (Gson 2.8.5 API only) ──
private fun JsonObject.field(k: String) = get(k)?.takeUnless { it.isJsonNull }
fun JsonObject.str(k: String): String? = field(k)?.asString
fun JsonObject.int(k: String): Int? = field(k)?.asInt
fun JsonObject.dbl(k: String): Double? = field(k)?.asDouble
fun JsonObject.bool(k: String): Boolean? = field(k)?.asBoolean
