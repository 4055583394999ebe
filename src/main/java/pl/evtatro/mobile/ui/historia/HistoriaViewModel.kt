/*
 * Holds the history screen's data as three LiveData streams of NetworkResult: entries, companies
 * and users. search records its filters in the last* fields, emits Loading, then posts Success or
 * Error from getHistoria. deleteEntry sends the delete request and, on success, reruns search with
 * the recorded filters, so the list refreshes as the user last filtered it. Before any search, all
 * filters are null.
 */
package pl.evtatro.mobile.ui.historia

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.CompanyDto
import pl.evtatro.mobile.data.model.HistoriaDeleteRequest
import pl.evtatro.mobile.data.model.HistoriaEntryDto
import pl.evtatro.mobile.data.model.UserDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.util.NetworkResult

class HistoriaViewModel(val sessionManager: SessionManager) : ViewModel() {

    private val _entries   = MutableLiveData<NetworkResult<List<HistoriaEntryDto>>>()
    val entries: LiveData<NetworkResult<List<HistoriaEntryDto>>> = _entries

    private val _companies = MutableLiveData<NetworkResult<List<CompanyDto>>>()
    val companies: LiveData<NetworkResult<List<CompanyDto>>> = _companies

    private val _users     = MutableLiveData<NetworkResult<List<UserDto>>>()
    val users: LiveData<NetworkResult<List<UserDto>>> = _users

    // Aktualne filtry — zapamiętywane do ponownego wyszukania po usunięciu
    var lastCompanyId: Int? = null
    var lastUserId:    Int? = null
    var lastRola:      String? = null
    var lastDateFrom:  String? = null
    var lastDateTo:    String? = null

    /**
     * A failed response or an exception is swallowed and leaves companies unchanged, so observers
     * never see Loading or Error. A null body becomes an empty list.
     */
    fun loadCompanies() {
        viewModelScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).getCompanies()
                if (resp.isSuccessful)
                    _companies.postValue(NetworkResult.Success(resp.body() ?: emptyList()))
            } catch (_: Exception) {}
        }
    }

    fun loadUsers() {
        viewModelScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).getUsers()
                if (resp.isSuccessful)
                    _users.postValue(NetworkResult.Success(resp.body() ?: emptyList()))
            } catch (_: Exception) {}
        }
    }

    fun search(
        companyId: Int?,
        userId:    Int?,
        rola:      String?,
        dateFrom:  String?,
        dateTo:    String?
    ) {
        lastCompanyId = companyId
        lastUserId    = userId
        lastRola      = rola
        lastDateFrom  = dateFrom
        lastDateTo    = dateTo

        // Set synchronously, so observers see Loading before the coroutine posts the result.
        // setValue needs the main thread, which holds for UI calls and for deleteEntry's
        // viewModelScope coroutine.
        _entries.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).getHistoria(
                    companyId, userId, rola, dateFrom, dateTo)
                // A null body counts as no entries. A non-2xx response becomes an Error carrying
                // the HTTP status code.
                if (resp.isSuccessful)
                    _entries.postValue(NetworkResult.Success(resp.body() ?: emptyList()))
                else
                    _entries.postValue(NetworkResult.Error("Błąd: ${resp.code()}"))
            } catch (e: Exception) {
                // Any exception becomes an Error with its message, or a fixed fallback when the
                // message is null.
                _entries.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    /**
     * A failed delete leaves the list as it was and shows no error; only a successful delete
     * triggers the refresh.
     */
    fun deleteEntry(entryType: String, entryId: Int) {
        viewModelScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).deleteHistoria(
                    HistoriaDeleteRequest(entryType, entryId))
                if (resp.isSuccessful) {
                    // Odswież tabelę z tymi samymi filtrami
                    search(lastCompanyId, lastUserId, lastRola, lastDateFrom, lastDateTo)
                }
            } catch (_: Exception) {}
        }
    }
}
