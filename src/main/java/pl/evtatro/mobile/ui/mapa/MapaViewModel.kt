/*
 * Polls the API every 15 seconds for four map layers (fires, shared fires, active trails and
 * flight active trails) and publishes each list as Success in its own LiveData. startPolling
 * fetches once at once, then starts the loop; stopPolling cancels it and clears the job, so
 * polling can be restarted. No Loading or Error value is ever posted, so observers keep the last
 * good list when a request fails.
 */
package pl.evtatro.mobile.ui.mapa

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.ActiveTrailDto
import pl.evtatro.mobile.data.model.FireReportDto
import pl.evtatro.mobile.data.model.FlightActiveTrailDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.util.NetworkResult

class MapaViewModel(private val sessionManager: SessionManager) : ViewModel() {

    private val _fires = MutableLiveData<NetworkResult<List<FireReportDto>>>()
    val fires: LiveData<NetworkResult<List<FireReportDto>>> = _fires

    private val _trails = MutableLiveData<NetworkResult<List<ActiveTrailDto>>>()
    val trails: LiveData<NetworkResult<List<ActiveTrailDto>>> = _trails

    private val _sharedFires = MutableLiveData<NetworkResult<List<FireReportDto>>>()
    val sharedFires: LiveData<NetworkResult<List<FireReportDto>>> = _sharedFires

    private val _flightTrails = MutableLiveData<NetworkResult<List<FlightActiveTrailDto>>>()
    val flightTrails: LiveData<NetworkResult<List<FlightActiveTrailDto>>> = _flightTrails

    /**
     * Non-null only while the polling loop runs; startPolling checks it so a second call does not
     * start a second loop.
     */
    private var pollingJob: Job? = null

    fun startPolling() {
        if (pollingJob != null) return
        fetchData()
        pollingJob = viewModelScope.launch {
            while (true) {
                delay(15_000)
                // fetchData launches its own coroutine and returns at once, so the loop does not
                // wait for the requests; a fetch slower than 15 seconds can overlap the next one.
                fetchData()
            }
        }
    }

    fun stopPolling() {
        // Cancels only the loop; a fetch already launched by fetchData runs in its own coroutine
        // and still completes.
        pollingJob?.cancel()
        pollingJob = null
    }

    private fun fetchData() {
        // The four requests run one after another, each in its own try, so a thrown error or a
        // non-success status skips only that layer.
        viewModelScope.launch {
            try {
                val response = ApiClient.getInstance(sessionManager).getFires()
                if (response.isSuccessful) {
                    // A successful response with no body is published as an empty list.
                    _fires.postValue(NetworkResult.Success(response.body() ?: emptyList()))
                }
            } catch (_: Exception) { }

            try {
                val response = ApiClient.getInstance(sessionManager).getSharedFires()
                if (response.isSuccessful) {
                    _sharedFires.postValue(NetworkResult.Success(response.body() ?: emptyList()))
                }
            } catch (_: Exception) { }

            try {
                val response = ApiClient.getInstance(sessionManager).getActiveTrails()
                if (response.isSuccessful) {
                    _trails.postValue(NetworkResult.Success(response.body() ?: emptyList()))
                }
            } catch (_: Exception) { }

            try {
                val response = ApiClient.getInstance(sessionManager).getFlightActiveTrails()
                if (response.isSuccessful) {
                    _flightTrails.postValue(NetworkResult.Success(response.body() ?: emptyList()))
                }
            } catch (_: Exception) { }
        }
    }
}
