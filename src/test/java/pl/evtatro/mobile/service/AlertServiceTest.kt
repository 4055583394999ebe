package pl.evtatro.mobile.service

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import pl.evtatro.mobile.R
import pl.evtatro.mobile.ServerTest
import pl.evtatro.mobile.data.api.SocketManager
import pl.evtatro.mobile.ui.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class AlertServiceTest : ServerTest() {
    private val played = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun recordBeeps() {
        ShadowMediaPlayer.setCreateListener { _, shadow -> played += shadow }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
    }

    @Test
    fun beepsOnNewChatMessageAndConfirmedFire() {
        loginAs("dyzurny")
        // The main screen opens the socket first, then the service: both keep their listeners on it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A second start command (the main screen made again) keeps the one set of listeners.
        Robolectric.buildService(AlertService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        waitFor("listeners") { SocketManager.socket?.run { connected() && listeners("fire_update").size == 2 } == true }

        // The socket's events bring the beeps, well before the service's 30 s poll.
        postAs("koordynator", "/api/chat/send", """{"content": "Nowa wiadomość"}""")
        waitFor("chat beep", timeoutMs = 10_000) { played.isNotEmpty() && main.viewModel.chatUnread.value == true }
        postAs("koordynator", "/fire/report", """{"lesnictwo": "Leśnictwo B", "adres_lesny": "3c", "report_type": "confirmed"}""")
        waitFor("fire beep", timeoutMs = 10_000) { played.size >= 2 }
        assertEquals(listOf(R.raw.beep1, R.raw.beep3), played.map { it.sourceResId }.distinct())
        assertEquals(2, SocketManager.socket!!.listeners("fire_update").size)
    }

    @Test
    fun beepsOnceTheServerAnswersAfterAFailedStart() {
        loginAs("dyzurny")
        SocketManager.connect(session)
        // The service starts while nothing answers at the server's address.
        session.baseUrl = "http://127.0.0.1:1/"
        Robolectric.buildService(AlertService::class.java).create().startCommand(0, 1)
        waitFor("listeners") { SocketManager.socket?.listeners("chat_update")?.size == 1 }
        session.baseUrl = server.baseUrl

        // The first message the service hears of gives it its baseline; a later one beeps.
        var n = 0
        waitFor("chat beep", timeoutMs = 10_000) {
            if (n++ % 25 == 0) postAs("koordynator", "/api/chat/send", """{"content": "Wiadomość $n"}""")
            played.isNotEmpty()
        }
        assertEquals(R.raw.beep1, played[0].sourceResId)
    }

    @Test
    fun socketStartedAgainWhileConnectingIsShared() {
        loginAs("dyzurny")
        val first = SocketManager.connect(session)
        assertTrue(first === SocketManager.connect(session))
    }
}
