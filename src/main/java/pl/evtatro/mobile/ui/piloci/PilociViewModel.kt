/*
 * Keeps a pilots screen in step with the server: a list of pilot companies, shared fire reports,
 * the current user and whether a flight is under way. A polling loop and each user action call
 * fetchData, which reloads all three server sources and posts the results to LiveData. The flight
 * actions first send their command; only if it throws no exception do they update local flags and
 * reload. Failures in the first step of each action are shown through pilociData as an Error.
 * flightRemoteEnded acts as a one-shot signal that the screen clears with clearRemoteEnded.
 */
package pl.evtatro.mobile.ui.piloci

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.PilotCompanyDto
import pl.evtatro.mobile.data.model.UserDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.util.NetworkResult

class PilociViewModel(private val sessionManager: SessionManager) : ViewModel() {

    private val _pilociData = MutableLiveData<NetworkResult<List<PilotCompanyDto>>>()
    val pilociData: LiveData<NetworkResult<List<PilotCompanyDto>>> = _pilociData

    private val _userStatus = MutableLiveData<UserDto?>()
    val userStatus: LiveData<UserDto?> = _userStatus

    private val _flightStarted = MutableLiveData(false)
    val flightStarted: LiveData<Boolean> = _flightStarted

    /**
     * GPS interval, 120 until startFlight reads a value from the server.
     */
    private val _gpsInterval = MutableLiveData(120)
    val gpsInterval: LiveData<Int> = _gpsInterval

    private val _sharedFires = MutableLiveData<NetworkResult<List<pl.evtatro.mobile.data.model.FireReportDto>>>()
    val sharedFires: LiveData<NetworkResult<List<pl.evtatro.mobile.data.model.FireReportDto>>> = _sharedFires

    // Companies a pilot can be shared to.
    private val _shareTargets = MutableLiveData<List<pl.evtatro.mobile.data.model.PilotShareTargetDto>>()
    val shareTargets: LiveData<List<pl.evtatro.mobile.data.model.PilotShareTargetDto>> = _shareTargets

    private val _flightRemoteEnded = MutableLiveData(false)
    val flightRemoteEnded: LiveData<Boolean> = _flightRemoteEnded

    /**
     * Non-null only while the 15-second loop runs; startPolling and stopPolling use it to keep at
     * most one loop.
     */
    private var pollingJob: Job? = null

    /**
     * Loads once at once, then again every 15 seconds; calling it again while polling does
     * nothing.
     */
    fun startPolling() {
        if (pollingJob != null) return
        refresh()
        pollingJob = viewModelScope.launch {
            while (true) {
                delay(15000L)
                fetchData()
            }
        }
    }

    /**
     * Setting the job to null lets a later startPolling start a new loop.
     */
    fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    fun refresh() {
        viewModelScope.launch { fetchData() }
    }

    /**
     * Runs three independent requests in turn, so one failing does not stop the others.
     */
    private suspend fun fetchData() {
        val api = ApiClient.getInstance(sessionManager)
        try {
            val resp = api.getPiloci()
            if (resp.isSuccessful) {
                _pilociData.postValue(NetworkResult.Success(resp.body() ?: emptyList()))
            } else {
                _pilociData.postValue(NetworkResult.Error("Błąd: ${resp.code()}"))
            }
        } catch (e: Exception) {
            // Rethrown so that cancelling the polling job ends the loop instead of posting an
            // error.
            if (e is CancellationException) throw e
            _pilociData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
        }

        try {
            val resp = api.getSharedFires()
            // Errors and unsuccessful replies here are ignored, so the last list of shared fires
            // stays shown.
            if (resp.isSuccessful) {
                _sharedFires.postValue(NetworkResult.Success(resp.body() ?: emptyList()))
            }
        } catch (_: Exception) {}

        // Detect a flight that was ended remotely
        try {
            val me = api.getMe()
            if (me.isSuccessful) {
                val user = me.body()
                _userStatus.postValue(user)
                // The server says the user is not flying while this screen still thinks a flight
                // is on, so the local flag is cleared and the remote-end signal raised.
                if (user?.isOnFlight == false && _flightStarted.value == true) {
                    _flightStarted.postValue(false)
                    _flightRemoteEnded.postValue(true)
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * If flightStart throws, nothing else runs and the flight is not marked as started.
     */
    fun startFlight() {
        viewModelScope.launch {
            try {
                ApiClient.getInstance(sessionManager).flightStart()
            } catch (e: Exception) { _pilociData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci")); return@launch }
            try {
                val intervalResp = ApiClient.getInstance(sessionManager).getGpsInterval()
                if (intervalResp.isSuccessful) {
                    // A successful reply with no body falls back to 120; an unsuccessful one
                    // leaves the last interval.
                    _gpsInterval.postValue(intervalResp.body()?.interval ?: 120)
                }
            } catch (_: Exception) {}
            try {
                _flightStarted.postValue(true)
                fetchData()
            } catch (_: Exception) {}
        }
    }

    fun endFlight() {
        viewModelScope.launch {
            try {
                ApiClient.getInstance(sessionManager).flightEnd()
            } catch (e: Exception) { _pilociData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci")); return@launch }
            try {
                _flightStarted.postValue(false)
                fetchData()
            } catch (_: Exception) {}
        }
    }

    /**
     * Ends another user's flight; the local flightStarted flag is left as it is.
     */
    fun adminEndFlight(userId: Int) {
        viewModelScope.launch {
            try {
                ApiClient.getInstance(sessionManager).adminFlightEnd(userId)
            } catch (e: Exception) { _pilociData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci")); return@launch }
            try {
                fetchData()
            } catch (_: Exception) {}
        }
    }

    /**
     * Network failures are reported through pilociData; an unsuccessful reply leaves the previous
     * targets.
     */
    fun loadShareTargets(pilotId: Int) {
        viewModelScope.launch {
            val response = try {
                ApiClient.getInstance(sessionManager).getPilotShareTargets(pilotId)
            } catch (e: Exception) { _pilociData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci")); return@launch }
            try {
                if (response.isSuccessful) {
                    _shareTargets.postValue(response.body() ?: emptyList())
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * rdlpId is wrapped in the request body; on success the lists are reloaded.
     */
    fun sharePilot(pilotId: Int, rdlpId: Int) {
        viewModelScope.launch {
            try {
                ApiClient.getInstance(sessionManager).sharePilot(
                    pilotId,
                    pl.evtatro.mobile.data.model.PilotShareRequest(rdlpId)
                )
            } catch (e: Exception) { _pilociData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci")); return@launch }
            try {
                fetchData()
            } catch (_: Exception) {}
        }
    }

    /**
     * Uses value rather than postValue, so it has to be called on the main thread, after the
     * screen has handled the remote-end signal.
     */
    fun clearRemoteEnded() {
        _flightRemoteEnded.value = false
    }
}
