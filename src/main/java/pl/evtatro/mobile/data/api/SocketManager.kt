package pl.evtatro.mobile.data.api

import io.socket.client.IO
import io.socket.client.Socket

import pl.evtatro.mobile.data.prefs.SessionManager

object SocketManager {
    var socket: Socket? = null
        private set

    fun connect(sessionManager: SessionManager): Socket {
        // A socket already made is reused, still connecting too, so every caller's listeners stay
        // on it; one that was dropped connects again.
        socket?.let { if (!it.isActive) it.connect(); return it }

        val opts = IO.Options().apply {
            // WebSocket is tried first, then polling. Reconnects back off from 2 s up to 10 s.
            transports = arrayOf("websocket", "polling")
            reconnection = true
            reconnectionDelay = 2000
            reconnectionDelayMax = 10000
        }

        val s = IO.socket(sessionManager.baseUrl.trimEnd('/'), opts)
        socket = s

        s.connect()
        return s
    }

    fun disconnect() {
        socket?.disconnect()
        socket = null
    }
}
