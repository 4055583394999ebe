/*
 * Holds the duty screen's state as LiveData: duty companies, the user's own and shared fire
 * reports, and the current user. fetchData requests all four in turn and posts each result
 * separately, so one failed request does not block the others. startPolling fetches at once and
 * then every 15 seconds until stopPolling. toggleDuty and adminEndDuty call the API and then fetch
 * everything again.
 */
package pl.evtatro.mobile.ui.dyzury

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.DutyCompanyDto
import pl.evtatro.mobile.data.model.FireReportDto
import pl.evtatro.mobile.data.model.UserDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.util.NetworkResult

class DyzuryViewModel(
    private val sessionManager: SessionManager
) : ViewModel() {

    private val _dutyData = MutableLiveData<NetworkResult<List<DutyCompanyDto>>>()
    val dutyData: LiveData<NetworkResult<List<DutyCompanyDto>>> = _dutyData

    private val _fires = MutableLiveData<NetworkResult<List<FireReportDto>>>()
    val fires: LiveData<NetworkResult<List<FireReportDto>>> = _fires

    private val _sharedFires = MutableLiveData<NetworkResult<List<FireReportDto>>>()
    val sharedFires: LiveData<NetworkResult<List<FireReportDto>>> = _sharedFires

    private val _userStatus = MutableLiveData<UserDto?>()
    val userStatus: LiveData<UserDto?> = _userStatus

    /**
     * Non-null only while the polling loop runs; startPolling checks it so a second loop is never
     * launched.
     */
    private var pollingJob: Job? = null

    fun startPolling() {
        if (pollingJob != null) return
        refresh()
        pollingJob = viewModelScope.launch {
            while (true) {
                // refresh on the line above does the first fetch, so the loop waits before each
                // later one: at 15 s, 30 s, 45 s, and so on.
                delay(15_000) // 15 sekund
                fetchData()
            }
        }
    }

    fun stopPolling() {
        pollingJob?.cancel()
        // Cleared so that a later startPolling can launch a fresh loop.
        pollingJob = null
    }

    fun refresh() {
        viewModelScope.launch { fetchData() }
    }

    private suspend fun fetchData() {
        val api = ApiClient.getInstance(sessionManager)

        // Duty
        try {
            val resp = api.getDuty()
            if (resp.isSuccessful) {
                // A successful response with no body is shown as an empty list, not an error.
                _dutyData.postValue(NetworkResult.Success(resp.body() ?: emptyList()))
            } else {
                _dutyData.postValue(NetworkResult.Error("Błąd: ${resp.code()}"))
            }
        } catch (e: Exception) {
            // Cancellation from stopPolling or from the ViewModel being cleared must propagate to
            // end the coroutine. Other exceptions become an Error result, and polling continues.
            if (e is CancellationException) throw e
            _dutyData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
        }

        // Własne zgłoszenia
        try {
            // Unlike duty data, failures here post nothing, so observers keep the previous list.
            val resp = api.getFires()
            if (resp.isSuccessful) {
                _fires.postValue(NetworkResult.Success(resp.body() ?: emptyList()))
            }
        } catch (_: Exception) {}

        // Shared fires
        try {
            val resp = api.getSharedFires()
            if (resp.isSuccessful) {
                _sharedFires.postValue(NetworkResult.Success(resp.body() ?: emptyList()))
            }
        } catch (_: Exception) {}

        // User status
        try {
            val resp = api.getMe()
            if (resp.isSuccessful) {
                _userStatus.postValue(resp.body())
            }
        } catch (_: Exception) {}
    }

    fun toggleDuty() {
        viewModelScope.launch {
            try {
                val api = ApiClient.getInstance(sessionManager)
                // The choice rests on the last fetched status. If none has arrived yet (null),
                // this starts duty.
                val user = _userStatus.value
                if (user?.isOnDuty == true) {
                    api.dutyEnd()
                } else {
                    api.dutyStart()
                }
            } catch (e: Exception) { _dutyData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci")); return@launch }
            // Runs only when the call above did not throw.
            try { fetchData() } catch (_: Exception) {}
        }
    }

    /**
     * Kończy dyżur wskazanego użytkownika (akcja administratora),
     * po czym odświeża dane.
     */
    fun adminEndDuty(userId: Int) {
        viewModelScope.launch {
            try {
                val api = ApiClient.getInstance(sessionManager)
                // An exception is reported through dutyData, the same channel that fetch errors
                // use.
                api.adminDutyEnd(userId)
            } catch (e: Exception) { _dutyData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci")); return@launch }
            try { fetchData() } catch (_: Exception) {}
        }
    }
}
