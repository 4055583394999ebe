package pl.evtatro.mobile.service

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import pl.evtatro.mobile.R
import pl.evtatro.mobile.ServerTest
import pl.evtatro.mobile.data.api.SocketManager
import pl.evtatro.mobile.data.model.ChatSendRequest
import pl.evtatro.mobile.data.model.FireReportRequest

@RunWith(RobolectricTestRunner::class)
class AlertServiceTest : ServerTest() {

    @Test
    fun beepsOnNewChatMessageAndConfirmedFire() {
        val played = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> played += shadow }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        loginAs("dyzurny")
        val token = session.getToken()
        Robolectric.buildService(AlertService::class.java).create().startCommand(0, 1)
        // The socket is opened once the starting ids are recorded.
        waitFor("baseline") { SocketManager.socket != null }

        loginAs("koordynator")
        runBlocking {
            api.sendChatMessage(ChatSendRequest("Nowa wiadomość", null))
            api.reportFire(FireReportRequest("Leśnictwo B", "3c", null, null, null, "confirmed"))
        }
        session.saveToken(token!!)
        // Without socket events the service's fallback poll runs every 30 s.
        waitFor("beeps", timeoutMs = 45_000) { played.size >= 2 }
        assertEquals(listOf(R.raw.beep1, R.raw.beep3), played.map { it.sourceResId })
    }
}
