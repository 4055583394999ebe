package pl.evtatro.mobile.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.evtatro.mobile.R
import pl.evtatro.mobile.ServerTest
import pl.evtatro.mobile.databinding.FragmentCzatBinding
import pl.evtatro.mobile.ui.czat.CzatViewModel
import pl.evtatro.mobile.ui.main.MainActivity
import stubserver.ChatMessage
import stubserver.StubState
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CzatTest : ServerTest() {

    private lateinit var main: MainActivity
    private val fragment get() = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!
    private val chat: FragmentCzatBinding get() = FragmentCzatBinding.bind(fragment.requireView())

    /** dyzurny's main screen, on the Czat tab. */
    private fun openChat() {
        loginAs("dyzurny")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.navCzat.performClick()
    }

    private fun send(text: String) {
        chat.etMessage.setText(text)
        chat.btnSend.performClick()
        waitFor("sent $text") { synchronized(server.state) { server.state.chat.any { it.content == text } } }
    }

    /** "sender: content" of the newest row on screen, or "" before the list has drawn it. */
    private fun lastMessage(): String {
        val rv = chat.rvMessages
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        val row = rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1)?.itemView ?: return ""
        return row.findViewById<TextView>(R.id.tvSender).text.toString() + ": " + row.findViewById<TextView>(R.id.tvContent).text
    }

    /** Opens the receiver list and picks the row at [pos], as a tap on it does. */
    private fun pickReceiver(pos: Int) {
        chat.actvReceiver.showDropDown()
        shadowOf(Looper.getMainLooper()).idle()
        chat.actvReceiver.listSelection = pos
        chat.actvReceiver.performCompletion()
    }

    private fun lastSent() = synchronized(server.state) { server.state.chat.last().let { it.receiverId to it.content } }

    /** Somebody else (koordynator, id 3) writes to [to]. */
    private fun otherWrites(text: String, to: Int?) = synchronized(server.state) {
        server.state.chat += ChatMessage(server.state.newId("chat"), 3, to, text, StubState.now())
    }

    @Test
    fun messageToAllAndToOnePickedFromTheReceiverList() {
        openChat()
        waitFor("chat users") { (chat.actvReceiver.adapter?.count ?: 0) > 0 }
        send("Dzień dobry")
        assertEquals(null to "Dzień dobry", lastSent())
        waitFor("own message shown") { lastMessage() == "Daniel Dyżurny (Nadleśnictwo Celestynów): Dzień dobry" }

        val adapter = chat.actvReceiver.adapter
        assertEquals("Wszyscy (RDLP Warszawa)", adapter.getItem(0))
        pickReceiver((0 until adapter.count).first { adapter.getItem(it) == "Karol Koordynator (RDLP Warszawa)" })
        send("Tylko do Ciebie")
        assertEquals(3 to "Tylko do Ciebie", lastSent())
        waitFor("private shown") {
            lastMessage() == "Daniel Dyżurny (Nadleśnictwo Celestynów) → Karol Koordynator: Tylko do Ciebie"
        }
        // Picking "all" again sends to everybody.
        pickReceiver(0)
        send("Znowu do wszystkich")
        assertEquals(null to "Znowu do wszystkich", lastSent())
    }

    @Test
    fun newMessagesArriveByPollingMarkTheChatSeenAndPrivateOnesCanBeAnswered() {
        loginAs("dyzurny")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first poll of the main screen takes the current chat id as seen; wait until the next
        // one has started so that the message below is new to it.
        waitFor("first poll") { main.viewModel.fireDanger.value != null }
        val first = main.viewModel.fireDanger.value
        waitFor("second poll") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); main.viewModel.fireDanger.value !== first }
        otherWrites("Do wszystkich", null)
        waitFor("unread") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); main.viewModel.chatUnread.value == true }

        main.binding.navCzat.performClick()
        waitFor("seen") { main.viewModel.chatUnread.value == false }
        waitFor("shown") { lastMessage() == "Karol Koordynator (RDLP Warszawa): Do wszystkich" }

        otherWrites("Tylko dla Daniela", 5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor("polled") { lastMessage() == "Karol Koordynator (RDLP Warszawa) [prywatna]: Tylko dla Daniela" }
        assertEquals(2, chat.rvMessages.adapter!!.itemCount)

        // Tapping an incoming private message answers its sender.
        chat.rvMessages.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.llBubble).performClick()
        assertEquals("Karol Koordynator (RDLP Warszawa)", chat.actvReceiver.text.toString())
        send("Odpowiedź")
        assertEquals(3 to "Odpowiedź", lastSent())
    }

    @Test
    fun quickSendsAreListedOnceAndAPollLeavesAReaderOfOlderMessagesWhereTheyAre() {
        repeat(30) { otherWrites("Wiadomość $it", null) }
        openChat()
        waitFor("loaded") { lastMessage() == "Karol Koordynator (RDLP Warszawa): Wiadomość 29" }

        // Two messages sent one right after the other: each reply fetches the new messages, both
        // with the same last id.
        chat.etMessage.setText("Pierwsza")
        chat.btnSend.performClick()
        chat.etMessage.setText("Druga")
        chat.btnSend.performClick()
        // Both replies are waited for without running the main looper, so both fetches start together.
        val end = System.currentTimeMillis() + 20_000
        while (synchronized(server.state) { server.state.chat.size } < 32 && System.currentTimeMillis() < end) Thread.sleep(10)
        Thread.sleep(500)
        // The two sends are in flight together, so the server may take them in either order.
        val newest = synchronized(server.state) { server.state.chat.last().content }
        waitFor("both shown") { lastMessage() == "Daniel Dyżurny (Nadleśnictwo Celestynów): $newest" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("listed once") { chat.rvMessages.adapter!!.itemCount == 32 }
        assertEquals("", chat.etMessage.text.toString())

        // Scrolled up to the oldest message, the reader stays there through a poll with nothing new.
        val layout = chat.rvMessages.layoutManager as LinearLayoutManager
        chat.rvMessages.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, layout.findFirstVisibleItemPosition())
        val vm = ViewModelProvider(fragment)[CzatViewModel::class.java]
        val before = vm.messages.value
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor("polled") { vm.messages.value !== before }
        assertEquals(0, layout.findFirstVisibleItemPosition())
    }

    @Test
    fun aMessageTheServerRefusesStaysInTheFieldWithItsError() {
        openChat()
        waitFor("chat users") { (chat.actvReceiver.adapter?.count ?: 0) > 0 }
        val adapter = chat.actvReceiver.adapter
        pickReceiver((0 until adapter.count).first { adapter.getItem(it) == "Karol Koordynator (RDLP Warszawa)" })
        // The receiver is removed before the message goes out.
        synchronized(server.state) { server.state.users.removeIf { it.id == 3 } }
        chat.etMessage.setText("Czy jesteś?")
        chat.btnSend.performClick()
        waitFor("error shown") { ShadowToast.getTextOfLatestToast() == "Błąd: 400" }
        assertEquals("Czy jesteś?", chat.etMessage.text.toString())
    }
}
