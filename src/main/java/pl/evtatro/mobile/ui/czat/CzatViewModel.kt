package pl.evtatro.mobile.ui.czat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.ChatMessageDto
import pl.evtatro.mobile.data.model.ChatSendRequest
import pl.evtatro.mobile.data.model.ChatUserDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.util.NetworkResult

class CzatViewModel(private val sessionManager: SessionManager) : ViewModel() {

    private val _messages = MutableLiveData<NetworkResult<List<ChatMessageDto>>>()
    val messages: LiveData<NetworkResult<List<ChatMessageDto>>> = _messages

    private val _users = MutableLiveData<NetworkResult<List<ChatUserDto>>>()
    val users: LiveData<NetworkResult<List<ChatUserDto>>> = _users

    private val _sendResult = MutableLiveData<NetworkResult<Unit>>()
    val sendResult: LiveData<NetworkResult<Unit>> = _sendResult

    // Najwyższe pobrane ID wiadomości (do pollingu przyrostowego)
    private var lastMessageId = 0
    // Kumulatywna lista wszystkich pobranych wiadomości
    private val allMessages = mutableListOf<ChatMessageDto>()
    // Job cyklicznego pollingu
    private var pollingJob: Job? = null

    /**
     * Uruchamia polling wiadomości co 5 sekund oraz jednorazowe pobranie listy użytkowników.
     * Jeśli polling już działa, nie uruchamia kolejnego Joba.
     */
    fun startPolling() {
        // This guard stops a second loop from fetching in parallel.
        if (pollingJob != null) return
        fetchUsers()
        fetchMessages()
        pollingJob = viewModelScope.launch {
            while (true) {
                // The wait comes first because the initial fetch already ran above.
                delay(5_000)
                fetchMessages()
            }
        }
    }

    /**
     * Zatrzymuje polling — anuluje trwający Job i resetuje stan.
     */
    fun stopPolling() {
        pollingJob?.cancel()
        // Clearing the reference lets startPolling start a new loop.
        pollingJob = null
    }

    /**
     * Pobiera nowe wiadomości (polling przyrostowy) i dołącza je do kumulatywnej listy.
     * LiveData jest aktualizowane kopią listy.
     */
    private fun fetchMessages() {
        viewModelScope.launch {
            try {
                val api = ApiClient.getInstance(sessionManager)
                val response = api.getChatMessages(lastMessageId)
                if (response.isSuccessful) {
                    // Fetches that overlap ask with the same id, so a reply keeps only messages
                    // newer than those already added.
                    val newMessages = (response.body() ?: emptyList()).filter { it.id > lastMessageId }
                    if (newMessages.isNotEmpty()) {
                        allMessages.addAll(newMessages)
                        // allMessages is never empty here, so maxOf cannot throw. Ids 3, 9 and 5
                        // give 9, which is sent on the next request.
                        lastMessageId = allMessages.maxOf { it.id }
                    }
                    // This posts a copy so that later addAll calls never change a list observers
                    // already hold. It is posted even when nothing new arrived.
                    _messages.postValue(NetworkResult.Success(allMessages.toList()))
                }
            } catch (e: Exception) {
                // allMessages and lastMessageId are kept, so the next success posts the full list
                // again.
                _messages.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    /**
     * Pobiera listę użytkowników czatu.
     * Wywoływane przy starcie pollingu.
     */
    private fun fetchUsers() {
        viewModelScope.launch {
            try {
                val api = ApiClient.getInstance(sessionManager)
                val response = api.getChatUsers()
                if (response.isSuccessful) {
                    _users.postValue(NetworkResult.Success(response.body() ?: emptyList()))
                }
            } catch (_: Exception) {
                // Błąd pobierania listy użytkowników jest ignorowany
            }
        }
    }

    /**
     * Wysyła wiadomość do czatu.
     * Po wysłaniu natychmiast odświeża listę wiadomości.
     */
    fun sendMessage(content: String, receiverId: Int?) {
        viewModelScope.launch {
            try {
                val api = ApiClient.getInstance(sessionManager)
                val response = api.sendChatMessage(ChatSendRequest(content, receiverId))
                _sendResult.postValue(if (response.isSuccessful) NetworkResult.Success(Unit)
                                      else NetworkResult.Error("Błąd: ${response.code()}"))
                fetchMessages()
            } catch (e: Exception) {
                _sendResult.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }
}
