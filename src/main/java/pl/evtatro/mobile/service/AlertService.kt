package pl.evtatro.mobile.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pl.evtatro.mobile.PADApp
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.data.api.SocketManager
import pl.evtatro.mobile.ui.main.MainActivity

class AlertService : Service() {

    companion object {
        private const val NOTIFICATION_ID = 1002
        /**
         * Set in onCreate and cleared in onDestroy, so callers get null whenever the service is
         * not running.
         */
        private var instance: AlertService? = null
        fun getInstance(): AlertService? = instance
    }

    private lateinit var sessionManager: SessionManager
    /**
     * SupervisorJob keeps one failed socket-triggered poll from cancelling the fallback loop.
     * onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    // The one polling job with its socket listeners; a further start command finds it running.
    private var pollingJob: Job? = null
    // One poll at a time, so two polls never beep for the same new id.
    private val pollLock = Mutex()

    // Chat polling state
    private var lastChatId = 0
    private var chatInitialized = false

    // Fire polling state
    private var lastPatrolSuspicion = 0
    private var lastPatrolConfirmed = 0
    private var lastDutySuspicion = 0
    private var lastDutyConfirmed = 0
    private var fireInitialized = false

    override fun onCreate() {
        super.onCreate()
        sessionManager = SessionManager(this)
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, createNotification())
        if (pollingJob == null) startPolling()
        // After the system kills the service, it recreates it and calls this again with a null
        // intent.
        return START_STICKY
    }

    private fun createNotification(): Notification {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, PADApp.CHANNEL_ALERTS)
            .setContentTitle("PAD")
            .setContentText("Powiadomienia aktywne")
            .setSmallIcon(R.drawable.ic_patrol)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
    }

    private fun startPolling() {
        pollingJob = scope.launch {
            // Initialize: record current last IDs so we don't replay old events
            try {
                val chatResp = ApiClient.getInstance(sessionManager).getChatLastId()
                if (chatResp.isSuccessful) {
                    // A success with no body records 0 as the baseline, so any later positive id
                    // will beep.
                    lastChatId = chatResp.body()?.lastId ?: 0
                    chatInitialized = true
                }
            } catch (_: Exception) {}

            try {
                val fireResp = ApiClient.getInstance(sessionManager).getFireLastIds()
                if (fireResp.isSuccessful) {
                    val body = fireResp.body()
                    if (body != null) {
                        lastPatrolSuspicion = body.patrolSuspicion
                        lastPatrolConfirmed = body.patrolConfirmed
                        lastDutySuspicion = body.dutySuspicion
                        lastDutyConfirmed = body.dutyConfirmed
                        fireInitialized = true
                    }
                }
            } catch (_: Exception) {}

            try {
                val socket = SocketManager.connect(sessionManager)
                socket.on("chat_update") {
                    scope.launch {
                        pollChat()
                    }
                }
                socket.on("fire_update") { args ->
                    scope.launch {
                        // A missing or non-object payload gives "", which plays no sound here; the
                        // poll below then beeps for any higher counter.
                        val type = (args.getOrNull(0) as? JSONObject)?.optString("type") ?: ""
                        if (fireInitialized) {
                            try {
                                if (type == "confirmed") playSound(R.raw.beep3)
                                else if (type == "suspicion") playSound(R.raw.beep2)
                            } catch (_: Exception) {}
                        }
                        // Refresh the stored last fire IDs, without a second beep for a typed event.
                        pollFires(beep = type != "confirmed" && type != "suspicion")
                    }
                }
            } catch (_: Exception) {
                // If socket connection fails, we'll still rely on the fallback poll loop below.
            }

            // Safety-net fallback: low-frequency polling in case socket events are missed.
            val pollMs: Long = 30_000
            // Ends only when the scope is cancelled in onDestroy.
            while (isActive) {
                delay(pollMs)
                pollChat()
                pollFires()
            }
        }
    }

    private suspend fun pollChat(): Unit = pollLock.withLock {
        try {
            val resp = ApiClient.getInstance(sessionManager).getChatLastId()
            if (!resp.isSuccessful) return
            val newId = resp.body()?.lastId ?: 0
            // Equal or lower ids change nothing. Example: lastChatId 10 and server 12 gives one
            // beep, then 12 is stored. Until a baseline has been taken (the startup fetch failed),
            // a successful poll only takes it, silently.
            if (newId > lastChatId) {
                if (chatInitialized) playSound(R.raw.beep1)
                lastChatId = newId
            }
            chatInitialized = true
        } catch (_: Exception) {}
    }

    private suspend fun pollFires(beep: Boolean = true): Unit = pollLock.withLock {
        try {
            val resp = ApiClient.getInstance(sessionManager).getFireLastIds()
            if (!resp.isSuccessful) return
            val d = resp.body() ?: return

            // Each counter is compared with its own stored value. Example: patrolConfirmed 3→4
            // together with dutySuspicion 5→6 plays only beep3.
            val newConfirmed = d.patrolConfirmed > lastPatrolConfirmed || d.dutyConfirmed > lastDutyConfirmed
            val newSuspicion = d.patrolSuspicion > lastPatrolSuspicion || d.dutySuspicion > lastDutySuspicion

            // Before the first baseline (the startup fetch failed) this poll only takes it.
            if (fireInitialized && beep) {
                if (newConfirmed) playSound(R.raw.beep3)
                else if (newSuspicion) playSound(R.raw.beep2)
            }

            // The baselines are overwritten even when the server values drop, so a lower value
            // becomes the new reference.
            lastPatrolSuspicion = d.patrolSuspicion
            lastPatrolConfirmed = d.patrolConfirmed
            lastDutySuspicion = d.dutySuspicion
            lastDutyConfirmed = d.dutyConfirmed
            fireInitialized = true
        } catch (_: Exception) {}
    }

    private suspend fun playSound(resId: Int) {
        // MediaPlayer is created and started on the main thread.
        withContext(Dispatchers.Main) {
            try {
                MediaPlayer.create(this@AlertService, resId)?.apply {
                    // Each player frees itself when playback ends. create returns null if the
                    // resource can't be prepared, which skips playback.
                    setOnCompletionListener { release() }
                    start()
                }
            } catch (_: Exception) {}
        }
    }

    fun updateChatSeen(id: Int) {
        // maxOf keeps an older seen id from lowering the marker. Example: 10 with 7 stays 10.
        lastChatId = maxOf(lastChatId, id)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        instance = null
        scope.cancel()
        super.onDestroy()
    }
}
