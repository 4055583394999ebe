package pl.evtatro.mobile.data.api

import io.socket.client.IO
import io.socket.client.Socket

import pl.evtatro.mobile.data.prefs.SessionManager

object SocketManager {
    var socket: Socket? = null
        private set

    fun connect(sessionManager: SessionManager): Socket {
        // A live socket is reused. Otherwise it is dropped and rebuilt from the current baseUrl.
        if (socket?.connected() == true) return socket!!
        socket?.disconnect()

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
