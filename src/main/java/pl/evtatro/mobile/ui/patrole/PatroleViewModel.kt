/*
 * Loads patrol, fire report, shared fire report and current-user data through the API client built
 * from the session manager, and exposes each one as LiveData. startPolling does one immediate
 * refresh and then runs a loop in viewModelScope that reloads every 15 seconds until stopPolling
 * cancels it or the ViewModel is cleared. The patrol start, end and admin-end actions call the API
 * and then reload everything through the same fetchData path. Failures from the patrol list and
 * from the actions are posted to patroleData, while the other streams keep their last value when a
 * request fails.
 */
package pl.evtatro.mobile.ui.patrole

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.FireReportDto
import pl.evtatro.mobile.data.model.PatrolCompanyDto
import pl.evtatro.mobile.data.model.UserDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.util.NetworkResult

class PatroleViewModel(private val sessionManager: SessionManager) : ViewModel() {

    private val _patroleData = MutableLiveData<NetworkResult<List<PatrolCompanyDto>>>()
    val patroleData: LiveData<NetworkResult<List<PatrolCompanyDto>>> = _patroleData

    private val _fires = MutableLiveData<NetworkResult<List<FireReportDto>>>()
    val fires: LiveData<NetworkResult<List<FireReportDto>>> = _fires

    private val _sharedFires = MutableLiveData<NetworkResult<List<FireReportDto>>>()
    val sharedFires: LiveData<NetworkResult<List<FireReportDto>>> = _sharedFires

    private val _userStatus = MutableLiveData<UserDto?>()
    val userStatus: LiveData<UserDto?> = _userStatus

    private val _patrolStarted = MutableLiveData(false)
    val patrolStarted: LiveData<Boolean> = _patrolStarted

    /**
     * The default of 120 stays until startPatrol gets a successful interval response, and a null
     * body or null interval also falls back to 120.
     */
    private val _gpsInterval = MutableLiveData(120)
    val gpsInterval: LiveData<Int> = _gpsInterval

    private var pollingJob: Job? = null

    fun startPolling() {
        // This guard keeps at most one polling loop. A second call does nothing, not even refresh,
        // until stopPolling clears the job.
        if (pollingJob != null) return
        refresh()
        // The first load runs separately through refresh, so the loop waits 15 seconds before its
        // own first fetch.
        pollingJob = viewModelScope.launch {
            while (true) {
                delay(15_000)
                fetchData()
            }
        }
    }

    fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    fun refresh() {
        viewModelScope.launch {
            fetchData()
        }
    }

    /**
     * Sends four requests one after another. Each has its own try, so a failure in one does not
     * skip the others.
     */
    private suspend fun fetchData() {
        val api = ApiClient.getInstance(sessionManager)

        try {
            val patroleResponse = api.getPatrole()
            if (patroleResponse.isSuccessful) {
                _patroleData.postValue(NetworkResult.Success(patroleResponse.body() ?: emptyList()))
            } else {
                _patroleData.postValue(NetworkResult.Error("Błąd: ${patroleResponse.code()}"))
            }
        } catch (e: Exception) {
            // Rethrowing cancellation lets stopPolling or clearing the ViewModel end the coroutine
            // instead of posting an error.
            if (e is CancellationException) throw e
            _patroleData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
        }

        // Fires
        try {
            // A response that is not successful posts nothing, so fires keeps its previous value.
            val firesResponse = api.getFires()
            if (firesResponse.isSuccessful) {
                _fires.postValue(NetworkResult.Success(firesResponse.body() ?: emptyList()))
            }
        } catch (_: Exception) {}

        // Shared fires
        try {
            val sharedResponse = api.getSharedFires()
            if (sharedResponse.isSuccessful) {
                _sharedFires.postValue(NetworkResult.Success(sharedResponse.body() ?: emptyList()))
            }
        } catch (_: Exception) {}

        // User status
        try {
            val meResponse = api.getMe()
            if (meResponse.isSuccessful) {
                // A successful response with an empty body posts null.
                _userStatus.postValue(meResponse.body())
            }
        } catch (_: Exception) {}
    }

    fun startPatrol() {
        viewModelScope.launch {
            try {
                val api = ApiClient.getInstance(sessionManager)
                api.patrolStart()

                // Fetch GPS interval
                try {
                    val intervalResponse = ApiClient.getInstance(sessionManager).getGpsInterval()
                    if (intervalResponse.isSuccessful) {
                        _gpsInterval.postValue(intervalResponse.body()?.interval ?: 120)
                    }
                } catch (_: Exception) {}

                // This is set after the interval fetch, whose failures are ignored, so the patrol
                // is marked started as long as patrolStart does not throw.
                _patrolStarted.postValue(true)
                fetchData()
            } catch (e: Exception) {
                // Action errors share patroleData with list-loading errors and are replaced by the
                // next successful fetch.
                _patroleData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    fun endPatrol() {
        viewModelScope.launch {
            try {
                val api = ApiClient.getInstance(sessionManager)
                api.patrolEnd()
                _patrolStarted.postValue(false)
                fetchData()
            } catch (e: Exception) {
                _patroleData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    /**
     * Ends the patrol of the given user. Unlike endPatrol, it leaves patrolStarted unchanged.
     */
    fun adminEndPatrol(userId: Int) {
        viewModelScope.launch {
            try {
                val api = ApiClient.getInstance(sessionManager)
                api.adminPatrolEnd(userId)
                fetchData()
            } catch (e: Exception) {
                _patroleData.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }
}
