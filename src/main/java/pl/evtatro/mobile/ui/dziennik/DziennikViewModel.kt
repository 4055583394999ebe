/*
 * Backs a journal screen: it loads companies and users for the filters, runs filtered searches,
 * and adds, edits or deletes entries through the ApiClient instance built from sessionManager.
 * Each call runs in viewModelScope and publishes its outcome to a LiveData the screen observes.
 * search remembers its filters. A successful add, edit or delete calls search again with those
 * filters, so the list reloads. Before any search, all remembered filters are null, and a refresh
 * passes nulls.
 */
package pl.evtatro.mobile.ui.dziennik

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.CompanyDto
import pl.evtatro.mobile.data.model.DziennikAddRequest
import pl.evtatro.mobile.data.model.DziennikDeleteRequest
import pl.evtatro.mobile.data.model.DziennikEditRequest
import pl.evtatro.mobile.data.model.DziennikEntryDto
import pl.evtatro.mobile.data.model.UserDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.util.NetworkResult

class DziennikViewModel(
    private val sessionManager: SessionManager
) : ViewModel() {

    /**
     * Written by search and also by a failing deleteEntry, so an Error here may come from either
     * call.
     */
    private val _entries      = MutableLiveData<NetworkResult<List<DziennikEntryDto>>>()
    private val _companies    = MutableLiveData<NetworkResult<List<CompanyDto>>>()
    private val _addResult    = MutableLiveData<NetworkResult<Boolean>>()
    private val _editResult   = MutableLiveData<NetworkResult<Boolean>>()
    private val _users        = MutableLiveData<NetworkResult<List<UserDto>>>()

    val entries: LiveData<NetworkResult<List<DziennikEntryDto>>> = _entries
    val companies: LiveData<NetworkResult<List<CompanyDto>>>     = _companies
    val users: LiveData<NetworkResult<List<UserDto>>>            = _users
    val addResult: LiveData<NetworkResult<Boolean>>              = _addResult
    val editResult: LiveData<NetworkResult<Boolean>>             = _editResult

    // Filters of the last search, reused to refresh the list after add/edit/delete
    private var lastCompanyId:      Int?    = null
    private var lastDateFrom:       String? = null
    private var lastDateTo:         String? = null
    private var lastUserId:         Int?    = null

    /**
     * Posts only on success. A non-successful response or an exception leaves companies unchanged,
     * with no Loading or Error state, so observers see nothing until a list arrives.
     */
    fun loadCompanies() {
        viewModelScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).getCompanies()
                if (resp.isSuccessful) {
                    // A null body becomes an empty list, so Success never carries null.
                    _companies.postValue(NetworkResult.Success(resp.body() ?: emptyList()))
                }
            } catch (_: Exception) { }
        }
    }

    /**
     * Same pattern as loadCompanies: failures are dropped silently and users keeps its last value.
     */
    fun loadUsers() {
        viewModelScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).getUsers()
                if (resp.isSuccessful) {
                    _users.postValue(NetworkResult.Success(resp.body() ?: emptyList()))
                }
            } catch (_: Exception) { }
        }
    }

    /**
     * Filters are stored before the request, so a later refresh repeats this search even if this
     * one fails.
     */
    fun search(companyId: Int?, userId: Int?, dateFrom: String?, dateTo: String?) {
        lastCompanyId = companyId
        lastUserId    = userId
        lastDateFrom  = dateFrom
        lastDateTo    = dateTo
        // Set with value, not postValue, so observers see Loading before any result. This requires
        // the main thread.
        _entries.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).getDziennik(companyId, userId, dateFrom, dateTo)
                if (resp.isSuccessful) {
                    _entries.postValue(NetworkResult.Success(resp.body() ?: emptyList()))
                } else {
                    // A non-successful response becomes a coded message, for example status 404
                    // gives "Błąd: 404".
                    _entries.postValue(NetworkResult.Error("Błąd: ${resp.code()}"))
                }
            } catch (e: Exception) {
                // An exception without a message falls back to the generic network text.
                _entries.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    fun addEntry(date: String, receivedTime: String, receivedInfo: String, forwardedTime: String?, forwardedInfo: String?) {
        // Loading is set synchronously, like in search, so this must be called on the main thread.
        _addResult.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).addDziennik(
                    DziennikAddRequest(date, receivedTime, receivedInfo, forwardedTime, forwardedInfo)
                )
                if (resp.isSuccessful) {
                    _addResult.postValue(NetworkResult.Success(true))
                    // Runs only after a successful add, so entries goes to Loading and then to the
                    // refreshed list. viewModelScope resumes on the main dispatcher, so the value
                    // write inside search stays on the main thread.
                    search(lastCompanyId, lastUserId, lastDateFrom, lastDateTo)
                } else {
                    _addResult.postValue(NetworkResult.Error("Błąd: ${resp.code()}"))
                }
            } catch (e: Exception) {
                _addResult.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    fun editEntry(id: Int, date: String, receivedTime: String, receivedInfo: String, forwardedTime: String?, forwardedInfo: String?) {
        _editResult.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).editDziennik(
                    DziennikEditRequest(id, date, receivedTime, receivedInfo, forwardedTime, forwardedInfo)
                )
                if (resp.isSuccessful) {
                    _editResult.postValue(NetworkResult.Success(true))
                    // Same refresh as after an add. A failed edit leaves the current list as
                    // shown.
                    search(lastCompanyId, lastUserId, lastDateFrom, lastDateTo)
                } else {
                    _editResult.postValue(NetworkResult.Error("Błąd: ${resp.code()}"))
                }
            } catch (e: Exception) {
                _editResult.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    /**
     * Unlike add and edit, no Loading state is posted, and success is reported only through the
     * refreshed entries.
     */
    fun deleteEntry(id: Int) {
        // A failed delete is posted to entries as an Error, and the list is not refreshed.
        viewModelScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).deleteDziennik(DziennikDeleteRequest(id))
                if (resp.isSuccessful) {
                    // The refresh is the only sign of a successful delete.
                    search(lastCompanyId, lastUserId, lastDateFrom, lastDateTo)
                } else {
                    _entries.postValue(NetworkResult.Error("Błąd: ${resp.code()}"))
                }
            } catch (e: Exception) {
                _entries.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }
}
