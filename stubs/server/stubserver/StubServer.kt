// Stand-in for the app's server, written for local runs and tests only. It is not the real
// backend: netty-socketio serving the REST routes and socket.io on one port, Gson, in-memory state
// per instance, bound to 127.0.0.1 only.
package stubserver

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOChannelInitializer
import com.corundumstudio.socketio.SocketIOServer
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.channel.ChannelPipeline
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpUtil
import io.netty.handler.codec.http.HttpVersion
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal val GSON = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

private const val JSON_TYPE = "application/json; charset=utf-8"
private val MANAGERS = setOf("admin", "dyrektor", "nadlesniczy", "koordynator_pad")
private val PROTECTED = listOf("/api/", "/patrol/", "/flight/", "/duty/", "/fire/", "/historia/", "/pilot/", "/admin/")
private val PUBLIC = setOf("/api/login", "/api/rdlp")

class Req(val user: User?, val p: List<String>, val query: Map<String, String>, val body: JsonObject) {
    val me get() = user!!
    fun pid(i: Int = 0) = p[i].toInt()
}

class Res(val code: Int, val body: Any?, val type: String = JSON_TYPE)

private class Route(val method: String, val regex: Regex, val handler: (Req) -> Res)

private fun ok(vararg extra: Pair<String, Any?>) = Res(200, linkedMapOf<String, Any?>("ok" to true, *extra))
private fun err(code: Int, msg: String) = Res(code, linkedMapOf("ok" to false, "error" to msg))
private fun json(body: Any?) = Res(200, body)

class StubServer(private var port: Int = 0) {
    val state = StubState().apply { loadSeed(File(System.getProperty("stub.seed", "stubs/server/seed.json"))) }
    private var server: SocketIOServer? = null
    private var executor: ExecutorService? = null
    private val routes = mutableListOf<Route>()
    /** Paths answered with 500, for tests of a call that fails on the server. */
    val failing: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(): StubServer {
        if (port == 0) port = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        val ex = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        val s = SocketIOServer(Configuration().apply { hostname = "127.0.0.1"; setPort(this@StubServer.port) })
        s.setPipelineFactory(object : SocketIOChannelInitializer() {
            override fun addSocketioHandlers(pipeline: ChannelPipeline) {
                super.addSocketioHandlers(pipeline)
                // Every request outside /socket.io/ goes to the REST routes.
                pipeline.addBefore(AUTHORIZE_HANDLER, "rest", RestHandler(ex))
            }
        })
        s.start()
        server = s; executor = ex
        return this
    }

    fun stop() {
        val s = server ?: return
        executor?.shutdownNow()
        server = null; executor = null
        // netty's graceful shutdown closes the port at once, then waits out a quiet period.
        Thread { s.stop() }.start()
    }

    private inner class RestHandler(private val ex: ExecutorService) : ChannelInboundHandlerAdapter() {
        override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
            if (msg !is FullHttpRequest || msg.uri().startsWith("/socket.io/")) {
                ctx.fireChannelRead(msg)
                return
            }
            val method = msg.method().name()
            val uri = URI(msg.uri())
            val auth = msg.headers().getAll("Authorization")
            val text = msg.content().toString(Charsets.UTF_8)
            val keepAlive = HttpUtil.isKeepAlive(msg)
            msg.release()
            ex.execute {
                val (res, bytes) = handle(method, uri, auth, text)
                val resp = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(res.code), Unpooled.wrappedBuffer(bytes))
                resp.headers().set("Content-Type", res.type).set("Content-Length", bytes.size)
                ctx.writeAndFlush(resp).also { if (!keepAlive) it.addListener(ChannelFutureListener.CLOSE) }
            }
        }
    }

    /** Sends a socket.io event to every connected app once the call has succeeded. */
    private fun Res.emits(event: String?, vararg data: Any): Res =
        also { if (event != null && code == 200) server?.broadcastOperations?.sendEvent(event, *data) }

    private fun route(method: String, pattern: String, h: (Req) -> Res) {
        routes += Route(method, Regex(pattern.replace(".", "\\.").replace("{id}", "(\\d+)")), h)
    }

    private fun handle(method: String, uri: URI, auth: List<String>, text: String): Pair<Res, ByteArray> {
        val res = try {
            dispatch(method.uppercase(), uri, auth, text)
        } catch (e: Exception) {
            err(400, "Nieprawidłowe dane: ${e.message}")
        }
        val bytes = when (val b = res.body) {
            is ByteArray -> b
            is String -> if (res.type == JSON_TYPE) GSON.toJson(b).toByteArray() else b.toByteArray()
            else -> GSON.toJson(b).toByteArray()
        }
        return res to bytes
    }

    private fun dispatch(method: String, uri: URI, auth: List<String>, text: String): Res {
        val path = uri.path
        if (path in failing) return err(500, "Błąd serwera")
        val query = (uri.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val kv = it.split("=", limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
        synchronized(state) {
            var user: User? = null
            if (PROTECTED.any { path.startsWith(it) } && path !in PUBLIC) {
                val token = auth.firstOrNull { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
                user = state.user(token?.let { state.tokens[it] }) ?: return err(401, "Brak autoryzacji")
            }
            val matching = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
            val (r, m) = matching.firstOrNull { it.first.method == method }
                ?: return if (matching.isEmpty()) err(404, "Nie znaleziono") else err(405, "Niedozwolona metoda")
            val body = if (text.isBlank()) JsonObject() else
                GSON.fromJson(text, JsonObject::class.java) ?: JsonObject()
            return r.handler(Req(user, m.groupValues.drop(1), query, body))
        }
    }

    // ── JSON shapes ──
    private fun userJson(u: User): Map<String, Any?> {
        val rdlp = state.company(state.rdlpOf(u))
        return linkedMapOf(
            "id" to u.id, "login" to u.login, "first_name" to u.firstName, "last_name" to u.lastName,
            "full_name" to u.fullName, "phone" to u.phone, "email" to u.email, "company_id" to u.companyId,
            "company_name" to state.company(u.companyId)?.name, "rdlp_id" to rdlp?.id, "rdlp_name" to rdlp?.name,
            "role" to u.role, "function" to u.function, "gps_interval" to u.gpsInterval,
            "is_on_duty" to (state.openLog(u.id, "duty") != null),
            "is_on_patrol" to (state.openLog(u.id, "patrol") != null),
            "is_on_flight" to (state.openLog(u.id, "flight") != null),
            "has_pilot_module" to (rdlp?.hasPilotModule ?: false),
        )
    }

    private fun companyJson(c: Company) = linkedMapOf<String, Any?>(
        "id" to c.id, "name" to c.name, "is_coordinator" to c.isCoordinator, "rdlp_id" to c.rdlpId)

    private fun pointsJson(l: ActivityLog) = l.points.map {
        linkedMapOf("lat" to it.lat, "lng" to it.lng, "accuracy" to it.accuracy, "time" to it.time)
    }

    private fun fireJson(f: Fire, canEdit: Boolean, sharedBy: String?) = linkedMapOf(
        "id" to f.id, "type" to f.type, "user" to f.userName, "company" to f.companyName, "function" to f.function,
        "lesnictwo" to f.lesnictwo, "adres_lesny" to f.adresLesny, "latitude" to f.latitude,
        "longitude" to f.longitude, "created_at" to f.createdAt, "can_edit" to canEdit, "shared_by" to sharedBy)

    private fun visibleFires(u: User): List<Fire> {
        val rdlp = state.rdlpOf(u)
        return state.fires.filter { it.resolvedAt == null && (u.role == "admin" || it.rdlpId == rdlp) }
    }

    private fun lastGps(l: ActivityLog?) = l?.points?.lastOrNull()?.time

    // ── Activity logs (duty / patrol / flight) ──
    private val kindError = mapOf(
        "duty" to ("Dyżur jest już rozpoczęty" to "Brak rozpoczętego dyżuru"),
        "patrol" to ("Patrol jest już rozpoczęty" to "Brak rozpoczętego patrolu"),
        "flight" to ("Lot jest już rozpoczęty" to "Brak rozpoczętego lotu"))

    private fun startLog(u: User, kind: String): Res {
        if (state.openLog(u.id, kind) != null) return err(400, kindError.getValue(kind).first)
        val l = ActivityLog(state.newId("log"), kind, u.id, u.fullName, u.companyId,
            state.company(u.companyId)?.name ?: "", StubState.now())
        state.logs += l
        return ok("id" to l.id)
    }

    private fun endLog(u: User, kind: String): Res {
        val l = state.openLog(u.id, kind) ?: return err(400, kindError.getValue(kind).second)
        l.endedAt = StubState.now()
        return ok()
    }

    private fun addPoint(u: User, kind: String, b: JsonObject): Res {
        val l = state.openLog(u.id, kind) ?: return err(400, kindError.getValue(kind).second)
        val lat = b.dbl("lat") ?: return err(400, "Brak współrzędnych")
        val lng = b.dbl("lng") ?: return err(400, "Brak współrzędnych")
        l.points += TrailPoint(lat, lng, b.dbl("accuracy"), StubState.now())
        return ok()
    }

    private fun adminEnd(r: Req, kind: String): Res {
        if (r.me.role !in MANAGERS) return err(403, "Brak uprawnień")
        val target = state.user(r.pid()) ?: return err(404, "Nie znaleziono użytkownika")
        return endLog(target, kind)
    }

    private fun fireOr404(r: Req): Fire? = state.fires.firstOrNull { it.id == r.pid() }

    private fun canEditFire(u: User, f: Fire) = u.role == "admin" || f.rdlpId == state.rdlpOf(u)

    private fun journalFields(b: JsonObject): Array<String>? {
        val rt = b.str("received_time")?.trim().orEmpty()
        val ri = b.str("received_info")?.trim().orEmpty()
        if (rt.isEmpty() || ri.isEmpty()) return null
        val date = b.str("date")?.takeIf { it.isNotBlank() } ?: LocalDate.now().toString()
        return arrayOf(date, rt, ri, b.str("forwarded_time") ?: "", b.str("forwarded_info") ?: "")
    }

    private fun historyEntries(): List<Pair<Map<String, Any?>, Pair<Int, Int>>> {
        // Each entry with (company id, user id) for filtering.
        val out = mutableListOf<Pair<Map<String, Any?>, Pair<Int, Int>>>()
        fun add(name: String, company: String, type: String, start: String?, end: String?, logId: Int?,
                entryType: String, entryId: Int, detail: String?, companyId: Int, userId: Int) {
            out += linkedMapOf("name" to name, "company" to company, "type" to type, "started_at" to start,
                "ended_at" to end, "log_id" to logId, "entry_type" to entryType, "entry_id" to entryId,
                "detail" to detail) to (companyId to userId)
        }
        for (l in state.logs) {
            val (type, logId) = when (l.kind) { "duty" -> "Dyżur" to null; "patrol" -> "Patrol" to l.id; else -> "Lot" to l.id }
            add(l.userName, l.companyName, type, l.startedAt, l.endedAt, logId, l.kind, l.id, null, l.companyId, l.userId)
        }
        for (f in state.fires) {
            var detail = "Leśnictwo ${f.lesnictwo}, adres ${f.adresLesny}"
            if (f.latitude != null && f.longitude != null) detail += ", WGS84: ${f.latitude}, ${f.longitude}"
            add(f.userName, f.companyName, "Pożar", f.createdAt, f.resolvedAt, null, "fire", f.id, detail, f.companyId, f.userId)
        }
        for (j in state.journal) {
            val time = if (Regex("\\d{2}:\\d{2}").matches(j.receivedTime)) "${j.receivedTime}:00" else "00:00:00"
            var detail = "Przyjęto ${j.receivedTime}: ${j.receivedInfo}"
            if (j.forwardedInfo.isNotBlank() || j.forwardedTime.isNotBlank()) detail += "; przekazano ${j.forwardedTime}: ${j.forwardedInfo}"
            add(j.userName, j.companyName, "Dziennik", "${j.date}T$time", null, null, "dziennik", j.id, detail, j.companyId, j.userId)
        }
        return out
    }

    private fun inDates(date: String?, q: Map<String, String>): Boolean {
        val d = date?.take(10) ?: return q["date_from"].isNullOrEmpty() && q["date_to"].isNullOrEmpty()
        val from = q["date_from"]?.takeIf { it.isNotEmpty() }
        val to = q["date_to"]?.takeIf { it.isNotEmpty() }
        return (from == null || d >= from) && (to == null || d <= to)
    }

    init {
        // ── Auth ──
        route("POST", "/api/login") { r ->
            val u = state.users.firstOrNull { it.login == r.body.str("login") && it.password == r.body.str("password") }
                ?: return@route Res(401, mapOf("error" to "Błędny login lub hasło"))
            val token = UUID.randomUUID().toString()
            state.tokens[token] = u.id
            json(linkedMapOf("token" to token, "user" to userJson(u)))
        }
        route("GET", "/api/me") { json(userJson(it.me)) }
        route("POST", "/api/change-password") { r ->
            val b = r.body
            when {
                b.str("current_password") != r.me.password -> err(400, "Nieprawidłowe obecne hasło")
                b.str("new_password").isNullOrEmpty() -> err(400, "Nowe hasło jest wymagane")
                b.str("new_password") != b.str("confirm_password") -> err(400, "Hasła nie są identyczne")
                else -> { r.me.password = b.str("new_password")!!; ok() }
            }
        }
        // ── Companies ──
        route("GET", "/api/companies") { json(state.companies.map(::companyJson)) }
        route("GET", "/api/rdlp") { json(state.companies.filter { it.isCoordinator }.map { linkedMapOf("id" to it.id, "name" to it.name) }) }
        route("POST", "/api/companies/add") { r ->
            if (r.me.role !in MANAGERS) return@route err(403, "Brak uprawnień")
            val name = r.body.str("name")?.trim().orEmpty()
            if (name.isEmpty()) return@route err(400, "Nazwa jest wymagana")
            val coord = r.body.bool("is_coordinator") ?: false
            val rdlpId = if (coord) null else r.body.int("rdlp_id")
            if (rdlpId != null && state.company(rdlpId)?.isCoordinator != true) return@route err(400, "Nieznane RDLP")
            val c = Company(state.newId("company"), name, coord, rdlpId, false)
            state.companies += c
            ok("id" to c.id)
        }
        route("POST", "/api/companies/{id}/edit") { r ->
            if (r.me.role !in MANAGERS) return@route err(403, "Brak uprawnień")
            val c = state.company(r.pid()) ?: return@route err(404, "Nie znaleziono jednostki")
            val name = r.body.str("name")?.trim().orEmpty()
            if (name.isEmpty()) return@route err(400, "Nazwa jest wymagana")
            c.name = name
            ok()
        }
        route("POST", "/api/companies/{id}/delete") { r ->
            if (r.me.role !in MANAGERS) return@route err(403, "Brak uprawnień")
            val c = state.company(r.pid()) ?: return@route err(404, "Nie znaleziono jednostki")
            if (state.users.any { it.companyId == c.id }) return@route err(400, "Jednostka ma przypisanych użytkowników")
            state.companies -= c
            ok()
        }
        // ── Users ──
        route("GET", "/api/users") { json(state.users.map(::userJson)) }
        route("POST", "/api/users/add") { r ->
            if (r.me.role !in MANAGERS) return@route err(403, "Brak uprawnień")
            val b = r.body
            val login = b.str("login")?.trim().orEmpty()
            val password = b.str("password").orEmpty()
            if (login.isEmpty() || password.isEmpty() || b.str("first_name").isNullOrBlank() || b.str("last_name").isNullOrBlank())
                return@route err(400, "Wypełnij wymagane pola")
            if (state.users.any { it.login == login }) return@route err(400, "Login jest już zajęty")
            val companyId = b.int("company_id")
            if (state.company(companyId) == null) return@route err(400, "Nieznana jednostka")
            val u = User(state.newId("user"), login, password, b.str("first_name")!!.trim(), b.str("last_name")!!.trim(),
                b.str("phone") ?: "", b.str("email") ?: "", companyId!!, b.int("rdlp_id"),
                b.str("role") ?: "user", b.str("function") ?: "dyzurny", b.int("gps_interval") ?: 120)
            state.users += u
            ok("user" to userJson(u))
        }
        route("POST", "/api/users/{id}/edit") { r ->
            if (r.me.role !in MANAGERS) return@route err(403, "Brak uprawnień")
            val u = state.user(r.pid()) ?: return@route err(404, "Nie znaleziono użytkownika")
            val b = r.body
            b.str("login")?.let { l -> if (state.users.any { it.login == l && it.id != u.id }) return@route err(400, "Login jest już zajęty") }
            b.int("company_id")?.let { if (state.company(it) == null) return@route err(400, "Nieznana jednostka") }
            b.str("login")?.let { u.login = it }
            b.str("password")?.takeIf { it.isNotEmpty() }?.let { u.password = it }
            b.str("first_name")?.let { u.firstName = it }
            b.str("last_name")?.let { u.lastName = it }
            b.str("phone")?.let { u.phone = it }
            b.str("email")?.let { u.email = it }
            b.int("company_id")?.let { u.companyId = it }
            b.int("rdlp_id")?.let { u.rdlpId = it }
            b.str("role")?.let { u.role = it }
            b.str("function")?.let { u.function = it }
            b.int("gps_interval_seconds")?.let { u.gpsInterval = it }
            ok("user" to userJson(u))
        }
        route("POST", "/api/users/{id}/delete") { r ->
            if (r.me.role !in MANAGERS) return@route err(403, "Brak uprawnień")
            val u = state.user(r.pid()) ?: return@route err(404, "Nie znaleziono użytkownika")
            state.users -= u
            state.tokens.values.removeAll { it == u.id }
            ok()
        }
        // ── Duty / patrol / flight ──
        for (kind in listOf("duty", "patrol", "flight")) {
            val event = if (kind == "flight") "pilot_update" else null
            route("POST", "/$kind/start") { startLog(it.me, kind).emits(event) }
            route("POST", "/$kind/end") { endLog(it.me, kind).emits(event) }
            route("POST", "/admin/$kind/{id}/end") { adminEnd(it, kind).emits(event) }
        }
        route("GET", "/api/duty") {
            json(state.companies.map { c ->
                companyJson(c).apply {
                    put("on_duty", state.logs.filter { it.kind == "duty" && it.isOpen }.mapNotNull { l ->
                        state.user(l.userId)?.takeIf { it.companyId == c.id }
                            ?.let { linkedMapOf("id" to it.id, "name" to it.fullName, "phone" to it.phone, "since" to l.startedAt) }
                    })
                }
            })
        }
        route("GET", "/api/patrole") {
            json(state.companies.map { c ->
                companyJson(c).apply {
                    put("on_patrol", state.logs.filter { it.kind == "patrol" && it.isOpen }.mapNotNull { l ->
                        state.user(l.userId)?.takeIf { it.companyId == c.id }?.let {
                            linkedMapOf("id" to it.id, "name" to it.fullName, "phone" to it.phone, "since" to l.startedAt,
                                "patrol_log_id" to l.id, "last_gps_at" to lastGps(l))
                        }
                    })
                }
            })
        }
        route("GET", "/api/piloci") {
            json(state.companies.map { c ->
                val pilots = state.users.filter { u ->
                    u.function == "pilot" && (u.companyId == c.id || (c.isCoordinator && state.pilotShares[u.id]?.contains(c.id) == true))
                }
                linkedMapOf("id" to c.id, "name" to c.name, "is_coordinator" to c.isCoordinator, "pilots" to pilots.map { u ->
                    val l = state.openLog(u.id, "flight")
                    linkedMapOf("id" to u.id, "name" to u.fullName, "phone" to u.phone, "is_on_flight" to (l != null),
                        "since" to l?.startedAt, "last_gps_at" to lastGps(l))
                })
            })
        }
        route("POST", "/pilot/{id}/share") { r ->
            val pilot = state.user(r.pid())?.takeIf { it.function == "pilot" } ?: return@route err(404, "Nie znaleziono pilota")
            val rdlpId = r.body.int("rdlp_id")
            if (state.company(rdlpId)?.isCoordinator != true) return@route err(400, "Nieznane RDLP")
            state.pilotShares.getOrPut(pilot.id) { mutableSetOf() } += rdlpId!!
            ok().emits("pilot_update")
        }
        route("GET", "/api/pilot/{id}/share-targets") { r ->
            val pilot = state.user(r.pid())?.takeIf { it.function == "pilot" } ?: return@route err(404, "Nie znaleziono pilota")
            val own = state.rdlpOf(pilot)
            json(state.companies.filter { it.isCoordinator && it.id != own }.map { linkedMapOf("id" to it.id, "name" to it.name) })
        }
        // ── GPS and trails ──
        route("POST", "/api/patrol/gps") { addPoint(it.me, "patrol", it.body) }
        route("POST", "/api/flight/gps") { addPoint(it.me, "flight", it.body) }
        route("GET", "/api/patrol/gps-interval") { json(mapOf("interval" to it.me.gpsInterval)) }
        route("GET", "/api/my-flight-status") { json(mapOf("is_on_flight" to (state.openLog(it.me.id, "flight") != null))) }
        route("GET", "/api/patrol/active-trails") {
            json(state.logs.filter { it.kind == "patrol" && it.isOpen }.map { l ->
                linkedMapOf("patrol_log_id" to l.id, "user" to l.userName, "company" to l.companyName,
                    "started_at" to l.startedAt, "points" to pointsJson(l))
            })
        }
        route("GET", "/api/flight/active-trails") {
            json(state.logs.filter { it.kind == "flight" && it.isOpen }.map { l ->
                linkedMapOf("flight_log_id" to l.id, "user_id" to l.userId, "user" to l.userName, "company" to l.companyName,
                    "started_at" to l.startedAt, "points" to pointsJson(l))
            })
        }
        route("GET", "/api/patrol/trail/{id}") { r ->
            val l = state.logs.firstOrNull { it.id == r.pid() && it.kind != "duty" } ?: return@route err(404, "Nie znaleziono trasy")
            json(linkedMapOf("user" to l.userName, "started_at" to l.startedAt, "ended_at" to l.endedAt, "points" to pointsJson(l)))
        }
        // ── Fires ──
        route("POST", "/fire/report") { r ->
            val b = r.body
            val type = b.str("report_type") ?: "suspicion"
            if (type != "suspicion" && type != "confirmed") return@route err(400, "Nieznany typ zgłoszenia")
            val u = r.me
            val f = Fire(state.newId("fire"), type, u.id, u.fullName, u.companyId, state.company(u.companyId)?.name ?: "",
                u.function, state.rdlpOf(u), b.str("lesnictwo") ?: "", b.str("adres_lesny") ?: "",
                b.dbl("latitude"), b.dbl("longitude"), b.str("coordinates"), StubState.now())
            state.fires += f
            ok("id" to f.id).emits("fire_update", mapOf("type" to type))
        }
        route("GET", "/api/fires") { r -> json(visibleFires(r.me).map { fireJson(it, canEditFire(r.me, it), null) }) }
        route("GET", "/api/fires/shared") { r ->
            json(state.fires.filter { it.resolvedAt == null && r.me.id in it.sharedWith }
                .map { fireJson(it, false, it.sharedWith[r.me.id]) })
        }
        route("GET", "/api/fires/last-ids") { r ->
            val fires = visibleFires(r.me)
            fun max(patrol: Boolean, type: String) =
                fires.filter { (it.function == "patrol") == patrol && it.type == type }.maxOfOrNull { it.id } ?: 0
            json(linkedMapOf("patrol_suspicion" to max(true, "suspicion"), "patrol_confirmed" to max(true, "confirmed"),
                "duty_suspicion" to max(false, "suspicion"), "duty_confirmed" to max(false, "confirmed")))
        }
        route("POST", "/fire/{id}/confirm") { r ->
            val f = fireOr404(r) ?: return@route err(404, "Nie znaleziono zgłoszenia")
            if (f.resolvedAt != null) return@route err(400, "Zgłoszenie jest zakończone")
            f.type = "confirmed"
            ok().emits("fire_update", mapOf("type" to f.type))
        }
        route("POST", "/fire/{id}/resolve") { r ->
            val f = fireOr404(r) ?: return@route err(404, "Nie znaleziono zgłoszenia")
            if (f.resolvedAt != null) return@route err(400, "Zgłoszenie jest już zakończone")
            f.resolvedAt = StubState.now()
            ok().emits("fire_update")
        }
        route("POST", "/fire/{id}/edit") { r ->
            val f = fireOr404(r) ?: return@route err(404, "Nie znaleziono zgłoszenia")
            if (!canEditFire(r.me, f)) return@route err(403, "Brak uprawnień")
            r.body.str("lesnictwo")?.let { f.lesnictwo = it }
            r.body.str("adres_lesny")?.let { f.adresLesny = it }
            f.latitude = r.body.dbl("latitude")
            f.longitude = r.body.dbl("longitude")
            ok().emits("fire_update")
        }
        route("GET", "/api/fire/{id}/share-targets") { r ->
            val f = fireOr404(r) ?: return@route err(404, "Nie znaleziono zgłoszenia")
            json(state.users.filter { (it.role == "koordynator_pad" || it.role == "dyrektor") && state.rdlpOf(it) != f.rdlpId }.map {
                val rdlp = state.company(state.rdlpOf(it))
                linkedMapOf("id" to it.id, "full_name" to it.fullName, "company_name" to state.company(it.companyId)?.name,
                    "rdlp_name" to rdlp?.name)
            })
        }
        route("POST", "/fire/{id}/share") { r ->
            val f = fireOr404(r) ?: return@route err(404, "Nie znaleziono zgłoszenia")
            val target = state.user(r.body.int("user_id")) ?: return@route err(404, "Nie znaleziono użytkownika")
            f.sharedWith[target.id] = r.me.fullName
            ok().emits("fire_update")
        }
        route("GET", "/api/fire-danger") {
            json(linkedMapOf("zones" to state.dangerZones.map { linkedMapOf("zone" to it.zone, "level" to it.level) },
                "hour" to state.dangerHour, "date" to LocalDate.now().toString()))
        }
        // ── Chat ──
        // Messages to all stay within the sender's RDLP.
        fun visible(m: ChatMessage, u: User) = m.senderId == u.id || m.receiverId == u.id ||
            (m.receiverId == null && state.user(m.senderId)?.let { state.rdlpOf(it) } == state.rdlpOf(u))
        route("POST", "/api/chat/send") { r ->
            val content = r.body.str("content")?.trim().orEmpty()
            if (content.isEmpty()) return@route err(400, "Wiadomość jest pusta")
            val to = r.body.int("receiver_id")
            if (to != null && state.user(to) == null) return@route err(400, "Nieznany odbiorca")
            val m = ChatMessage(state.newId("chat"), r.me.id, to, content, StubState.now())
            state.chat += m
            ok("id" to m.id).emits("chat_update")
        }
        route("GET", "/api/chat/messages") { r ->
            val after = r.query["after"]?.toIntOrNull() ?: 0
            json(state.chat.filter { it.id > after && visible(it, r.me) }.sortedBy { it.id }.map { m ->
                val s = state.user(m.senderId)
                linkedMapOf("id" to m.id, "sender_id" to m.senderId, "sender_name" to s?.fullName,
                    "sender_company" to state.company(s?.companyId)?.name, "receiver_id" to m.receiverId,
                    "receiver_name" to state.user(m.receiverId)?.fullName, "content" to m.content, "created_at" to m.createdAt)
            })
        }
        route("GET", "/api/chat/last-id") { r -> json(mapOf("last_id" to (state.chat.filter { visible(it, r.me) }.maxOfOrNull { it.id } ?: 0))) }
        route("GET", "/api/chat/users") { r ->
            json(state.users.filter { it.id != r.me.id }.map {
                linkedMapOf("id" to it.id, "full_name" to it.fullName, "company_name" to state.company(it.companyId)?.name)
            })
        }
        // ── Journal (dziennik) ──
        route("GET", "/api/dziennik") { r ->
            val q = r.query
            json(state.journal.filter { j ->
                (q["company_id"]?.toIntOrNull()?.let { it == j.companyId } ?: true) &&
                    (q["user_id"]?.toIntOrNull()?.let { it == j.userId } ?: true) && inDates(j.date, q)
            }.sortedWith(compareByDescending<JournalEntry> { it.date }.thenByDescending { it.id }).map { j ->
                linkedMapOf("id" to j.id, "user_id" to j.userId, "user_name" to j.userName, "company_id" to j.companyId,
                    "company_name" to j.companyName, "date" to j.date, "received_time" to j.receivedTime,
                    "received_info" to j.receivedInfo, "forwarded_time" to j.forwardedTime,
                    "forwarded_info" to j.forwardedInfo, "created_at" to j.createdAt)
            })
        }
        route("POST", "/api/dziennik") { r ->
            val f = journalFields(r.body) ?: return@route err(400, "Godzina i treść przyjęcia są wymagane")
            val u = r.me
            val j = JournalEntry(state.newId("journal"), u.id, u.fullName, u.companyId, state.company(u.companyId)?.name ?: "",
                f[0], f[1], f[2], f[3], f[4], StubState.now())
            state.journal += j
            ok("id" to j.id)
        }
        route("POST", "/api/dziennik/edit") { r ->
            val j = state.journal.firstOrNull { it.id == r.body.int("id") } ?: return@route err(404, "Nie znaleziono wpisu")
            val f = journalFields(r.body) ?: return@route err(400, "Godzina i treść przyjęcia są wymagane")
            j.date = f[0]; j.receivedTime = f[1]; j.receivedInfo = f[2]; j.forwardedTime = f[3]; j.forwardedInfo = f[4]
            ok()
        }
        route("POST", "/api/dziennik/delete") { r ->
            if (!state.journal.removeIf { it.id == r.body.int("id") }) return@route err(404, "Nie znaleziono wpisu")
            ok()
        }
        // ── History ──
        route("GET", "/api/historia") { r ->
            val q = r.query
            val kind = mapOf("dyzur" to "duty", "patrol" to "patrol", "lot" to "flight", "pozar" to "fire", "dziennik" to "dziennik")
            val rola = q["rola"]?.takeIf { it.isNotEmpty() }
            json(historyEntries().filter { (e, ids) ->
                (rola == null || e["entry_type"] == kind[rola]) &&
                    (q["company_id"]?.toIntOrNull()?.let { it == ids.first } ?: true) &&
                    (q["user_id"]?.toIntOrNull()?.let { it == ids.second } ?: true) &&
                    inDates(e["started_at"] as String?, q)
            }.map { it.first }.sortedWith(compareByDescending<Map<String, Any?>> { it["started_at"] as String? }
                .thenByDescending { it["entry_id"] as Int }))
        }
        route("POST", "/historia/delete") { r ->
            val id = r.body.int("entry_id")
            val removed = when (val t = r.body.str("entry_type")) {
                "duty", "patrol", "flight" -> state.logs.removeIf { it.id == id && it.kind == t }
                "fire" -> state.fires.removeIf { it.id == id }
                "dziennik" -> state.journal.removeIf { it.id == id }
                else -> return@route err(400, "Nieznany typ wpisu")
            }
            if (removed) ok() else err(404, "Nie znaleziono wpisu")
        }
        // ── App update and manual ──
        route("GET", "/api/app-version") {
            json(linkedMapOf("version_code" to state.appVersionCode, "version_name" to state.appVersionName, "url" to "/download/pad.apk"))
        }
        route("GET", "/download/pad.apk") {
            Res(200, "PK\u0003\u0004stub-apk-${state.appVersionName}".toByteArray(), "application/vnd.android.package-archive")
        }
        route("GET", "/instrukcja") { Res(200, MANUAL, "text/html; charset=utf-8") }
    }
}

private val MANUAL = """<!DOCTYPE html>
<html lang="pl"><head><meta charset="utf-8"><title>Instrukcja</title></head><body>
<h1>Instrukcja obsługi</h1>
<p>Serwer zastępczy do testów i uruchomień lokalnych.</p>
<ul>
<li><b>Dyżur</b> – rozpocznij i zakończ dyżur przyciskiem na ekranie głównym.</li>
<li><b>Patrol</b> i <b>lot</b> – po rozpoczęciu aplikacja wysyła pozycję GPS co ustalony czas.</li>
<li><b>Pożar</b> – zgłoś podejrzenie lub potwierdzony pożar, podając leśnictwo, adres leśny i współrzędne.</li>
<li><b>Czat</b> – wiadomości publiczne lub prywatne do wybranego użytkownika.</li>
<li><b>Dziennik</b> i <b>historia</b> – przegląd zdarzeń z filtrami dat, jednostki i użytkownika.</li>
</ul>
</body></html>
"""

fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toIntOrNull() ?: 8080).start()
    println("Stub server: ${server.baseUrl}")
    Thread.currentThread().join()
}
