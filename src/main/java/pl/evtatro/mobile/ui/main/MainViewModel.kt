/*
 * Runs a ten-second loop that fetches fire danger, the newest chat id and the newest fire ids. It
 * also subscribes to the shared socket, where fire and pilot events only post a Unit and a chat
 * event triggers an extra chat poll. The unread and alert flags come from comparing the newest ids
 * with the ids the screen has reported as seen through the mark methods. Each startPolling must be
 * matched by stopPolling, and onCleared calls it, which cancels the loop and removes the socket
 * listeners.
 */
package pl.evtatro.mobile.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.socket.emitter.Emitter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.api.SocketManager
import pl.evtatro.mobile.data.model.FireDangerDto
import pl.evtatro.mobile.data.model.FireLastIdsDto
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * State of the main screen shared by its tabs: fire danger, the chat and fire alerts of the bottom
 * bar, and the fire and pilot change events the tabs reload on. The first poll only records the
 * current ids, so nothing older than the session start alerts.
 */
class MainViewModel(private val sessionManager: SessionManager) : ViewModel() {

    private val _fireDanger = MutableLiveData<FireDangerDto?>()
    val fireDanger: LiveData<FireDangerDto?> = _fireDanger

    private val _chatUnread = MutableLiveData(false)
    val chatUnread: LiveData<Boolean> = _chatUnread

    /** "confirmed", "suspicion" or null. */
    private val _dyzuryFireAlert = MutableLiveData<String?>()
    val dyzuryFireAlert: LiveData<String?> = _dyzuryFireAlert

    private val _patroleFireAlert = MutableLiveData<String?>()
    val patroleFireAlert: LiveData<String?> = _patroleFireAlert

    /**
     * Carries no data: each new value only tells the tabs to reload.
     */
    private val _fireUpdate = MutableLiveData<Unit>()
    val fireUpdate: LiveData<Unit> = _fireUpdate

    private val _pilotUpdate = MutableLiveData<Unit>()
    val pilotUpdate: LiveData<Unit> = _pilotUpdate

    /**
     * -1 means no chat poll has answered yet; pollChat then takes the first id as already seen.
     */
    private var lastChatId = -1
    private var seenChatId = -1
    /**
     * Null until the first successful fire poll, which pollFires uses as a baseline instead of an
     * alert.
     */
    private var lastFireIds: FireLastIdsDto? = null
    private var seenFireIds: FireLastIdsDto? = null
    private var pollingJob: Job? = null

    /**
     * Socket callbacks do not run on the main thread, so these post instead of setting value
     * directly.
     */
    private val onFireEvent = Emitter.Listener { _fireUpdate.postValue(Unit) }
    private val onPilotEvent = Emitter.Listener { _pilotUpdate.postValue(Unit) }
    /**
     * Launched in viewModelScope, so this extra poll runs on the main dispatcher like the loop and
     * can set values directly.
     */
    private val onChatEvent = Emitter.Listener { viewModelScope.launch { pollChat() } }

    fun startPolling() {
        // A call while the loop is already running does nothing, so listeners are never added
        // twice.
        if (pollingJob != null) return
        try {
            SocketManager.connect(sessionManager).apply {
                on("fire_update", onFireEvent)
                on("pilot_update", onPilotEvent)
                on("chat_update", onChatEvent)
            }
        } catch (_: Exception) {
            // Without the socket the poll below still brings every change.
        }
        // The three polls run one after another and then the loop waits, so a slow request delays
        // the next round instead of overlapping it.
        pollingJob = viewModelScope.launch {
            while (true) {
                pollFireDanger()
                pollChat()
                pollFires()
                delay(POLL_MS)
            }
        }
    }

    fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
        // Removes only these listener instances, and only when a socket exists; the socket is not
        // disconnected here.
        SocketManager.socket?.apply {
            off("fire_update", onFireEvent)
            off("pilot_update", onPilotEvent)
            off("chat_update", onChatEvent)
        }
    }

    /** The chat showed messages up to id. */
    fun markChatSeen(id: Int) {
        // maxOf keeps the seen id from moving back. For example, with seen at 12, markChatSeen(10)
        // keeps 12, and a lastChatId of 15 keeps the unread flag on.
        seenChatId = maxOf(seenChatId, id)
        _chatUnread.value = lastChatId > seenChatId
    }

    /** A fire tab was opened: the current fires count as seen. */
    fun markFiresSeen() {
        // Stores the newest ids as seen. Before any successful fire poll this is null, and
        // pollFires then falls back to the current ids.
        seenFireIds = lastFireIds
        _dyzuryFireAlert.value = null
        _patroleFireAlert.value = null
    }

    private suspend fun pollFireDanger() {
        try {
            val resp = ApiClient.getInstance(sessionManager).getFireDanger()
            // A failed response keeps the previous value, and an empty body sets null.
            if (resp.isSuccessful) _fireDanger.value = resp.body()
        } catch (_: Exception) {}
    }

    private suspend fun pollChat() {
        try {
            val resp = ApiClient.getInstance(sessionManager).getChatLastId()
            if (!resp.isSuccessful) return
            // A missing body counts as id 0.
            lastChatId = resp.body()?.lastId ?: 0
            // The first answer becomes the baseline, so messages older than the session do not
            // show as unread.
            if (seenChatId < 0) seenChatId = lastChatId
            _chatUnread.value = lastChatId > seenChatId
        } catch (_: Exception) {}
    }

    private suspend fun pollFires() {
        try {
            val resp = ApiClient.getInstance(sessionManager).getFireLastIds()
            // A failed response or an empty body ends this round without touching any state.
            val ids = (if (resp.isSuccessful) resp.body() else null) ?: return
            val previous = lastFireIds
            lastFireIds = ids
            if (previous == null) {
                seenFireIds = ids
                return
            }
            // Reload is signalled on any difference from the previous poll, whether or not an id
            // grew.
            if (ids != previous) _fireUpdate.value = Unit
            // Null only if markFiresSeen ran before the first poll. Then the current ids count as
            // seen and nothing alerts this round.
            val seen = seenFireIds ?: ids
            // Confirmed outranks suspicion. With seen duty ids of 4 and 7, new ids of 4 and 9 give
            // suspicion, and 5 and 9 give confirmed. A null result leaves any earlier alert in
            // place, so only markFiresSeen clears it. An unchanged value is not set again, so
            // observers are not notified twice.
            alertFor(ids.dutyConfirmed > seen.dutyConfirmed, ids.dutySuspicion > seen.dutySuspicion)
                ?.let { if (_dyzuryFireAlert.value != it) _dyzuryFireAlert.value = it }
            alertFor(ids.patrolConfirmed > seen.patrolConfirmed, ids.patrolSuspicion > seen.patrolSuspicion)
                ?.let { if (_patroleFireAlert.value != it) _patroleFireAlert.value = it }
        } catch (_: Exception) {}
    }

    private fun alertFor(confirmed: Boolean, suspicion: Boolean): String? =
        if (confirmed) "confirmed" else if (suspicion) "suspicion" else null

    override fun onCleared() {
        stopPolling()
        super.onCleared()
    }

    private companion object {
        /**
         * The wait runs from the end of one round to the start of the next, so rounds are at least
         * ten seconds apart.
         */
        const val POLL_MS = 10_000L
    }
}
