package pl.evtatro.mobile

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.core.content.FileProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.api.SocketManager
import pl.evtatro.mobile.data.model.LoginRequest
import pl.evtatro.mobile.data.prefs.SessionManager
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections

/**
 * Base of the tests that run the app against the stand-in server: a fresh server on a free
 * loopback port for each test, and the app's stored base URL pointing at it.
 */
abstract class ServerTest {
    lateinit var server: StubServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    val session: SessionManager get() = SessionManager(app)
    val api get() = ApiClient.getInstance(session)

    @Before
    fun startServer() {
        server = StubServer().start()
        session.baseUrl = server.baseUrl
        ApiClient.reset()
        // FileProvider keeps each authority's roots for the life of the process, but every test
        // has its own data directory.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stopServer() {
        SocketManager.disconnect()
        server.stop()
    }

    /** Stores a session for the seed user, as a successful login does. */
    fun loginAs(login: String) = runBlocking {
        val body = api.login(LoginRequest(login, "haslo123")).body()!!
        session.saveToken(body.token)
        session.saveUser(body.user)
    }

    /** A POST as another seed user, beside the app's own session. */
    fun postAs(login: String, path: String, json: String = "{}") {
        val token = "test-$login"
        synchronized(server.state) { server.state.tokens[token] = server.state.users.first { it.login == login }.id }
        val c = URL(server.baseUrl + path.removePrefix("/")).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer $token")
        c.outputStream.use { it.write(json.toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    fun waitFor(what: String = "condition", timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out waiting for $what", condition())
    }

    /**
     * Sends a fire report from the form in [view] with [button], the server answering only once
     * the activity is gone, as after a rotation; returns what went uncaught on any thread (an app
     * crash) meanwhile and during the main looper's next 3 s.
     */
    fun crashesOfReportFromClosedScreen(controller: ActivityController<*>, view: View, button: Int): List<Throwable> {
        view.findViewById<EditText>(R.id.etCoords).setText("52.1, 21.0")
        val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            synchronized(server.state) {
                view.findViewById<Button>(button).performClick()
                controller.pause().stop().destroy()
            }
            waitFor("reported") { synchronized(server.state) { server.state.fires.size == 1 } }
            val end = System.currentTimeMillis() + 3_000
            while (crashes.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        return crashes.toList()
    }
}

/** A ServerTest with location permissions granted and the GPS provider on. */
abstract class GpsServerTest : ServerTest() {
    val lm: LocationManager get() = app.getSystemService(LocationManager::class.java)

    @Before
    fun gpsReady() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
    }
}
