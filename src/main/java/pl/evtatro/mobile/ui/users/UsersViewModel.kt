/*
 * Backs the user and company admin screens: each public method starts one coroutine in
 * viewModelScope, calls the ApiService, and turns the outcome into a NetworkResult on one of five
 * LiveData streams. Most methods first set Loading synchronously, so the caller must be on the
 * main thread, and then post the final Success or Error from the coroutine. Every company change,
 * once it succeeds, posts Success to companyResult and then reloads companies. A successful user
 * deletion reloads users instead, while adding and editing a user only report to saveResult.
 */
package pl.evtatro.mobile.ui.users

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.api.ApiService
import pl.evtatro.mobile.data.model.CompanyCreateRequest
import pl.evtatro.mobile.data.model.CompanyDto
import pl.evtatro.mobile.data.model.CompanyEditRequest
import pl.evtatro.mobile.data.model.UserCreateRequest
import pl.evtatro.mobile.data.model.UserDto
import pl.evtatro.mobile.data.model.UserEditRequest
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.util.NetworkResult

/**
 * sessionManager is used only to obtain the API client below.
 */
class UsersViewModel(private val sessionManager: SessionManager) : ViewModel() {

    private val _users = MutableLiveData<NetworkResult<List<UserDto>>>()
    val users: LiveData<NetworkResult<List<UserDto>>> = _users

    private val _saveResult = MutableLiveData<NetworkResult<Unit>>()
    val saveResult: LiveData<NetworkResult<Unit>> = _saveResult

    private val _userToEdit = MutableLiveData<NetworkResult<UserDto?>>()
    val userToEdit: LiveData<NetworkResult<UserDto?>> = _userToEdit

    // ── Companies ──
    private val _companies = MutableLiveData<NetworkResult<List<CompanyDto>>>()
    val companies: LiveData<NetworkResult<List<CompanyDto>>> = _companies

    private val _companyResult = MutableLiveData<NetworkResult<Unit>>()
    val companyResult: LiveData<NetworkResult<Unit>> = _companyResult

    /**
     * This is a getter, not a stored field, so ApiClient.getInstance runs again on every access.
     */
    private val api: ApiService get() = ApiClient.getInstance(sessionManager)

    fun loadUsers() {
        // Setting value directly publishes Loading before the coroutine starts, so observers never
        // miss it; posted values that follow arrive later.
        _users.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                val response = api.getUsers()
                if (response.isSuccessful) {
                    // A successful response with no body becomes an empty list, so Success here
                    // never carries null.
                    _users.postValue(NetworkResult.Success(response.body() ?: emptyList()))
                } else {
                    // A non-2xx status becomes an Error carrying the code, e.g. HTTP 404 gives
                    // "Błąd: 404".
                    _users.postValue(NetworkResult.Error("Błąd: ${response.code()}"))
                }
            } catch (e: Exception) {
                // Any exception thrown by the call ends here; when it has no message, a fixed
                // network-error text is used.
                _users.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    /**
     * Unlike the other loaders, this sets no Loading state first, so observers see only the final
     * result.
     */
    fun loadUserForEdit(userId: Int) {
        viewModelScope.launch {
            try {
                val response = api.getUsers()
                if (response.isSuccessful) {
                    // This refetches the whole list and picks the entry by id. An unknown id posts
                    // Success(null).
                    val user = response.body()?.find { it.id == userId }
                    _userToEdit.postValue(NetworkResult.Success(user))
                } else {
                    _userToEdit.postValue(NetworkResult.Error("Błąd: ${response.code()}"))
                }
            } catch (e: Exception) {
                _userToEdit.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    fun deleteUser(userId: Int) {
        viewModelScope.launch {
            try {
                // Only a successful delete reloads the list. A failure is posted to users as an
                // Error, and the loaded list stays on screen.
                val response = api.deleteUser(userId)
                if (response.isSuccessful) {
                    // loadUsers sets Loading with value; this is allowed because viewModelScope
                    // runs on the main dispatcher.
                    loadUsers()
                } else {
                    _users.postValue(NetworkResult.Error("Błąd: ${response.code()}"))
                }
            } catch (e: Exception) {
                _users.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    fun addUser(request: UserCreateRequest) {
        // addUser and editUser share saveResult, so an observer sees only the latest outcome and
        // cannot tell which call produced it.
        _saveResult.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                val response = api.addUser(request)
                if (response.isSuccessful) {
                    _saveResult.postValue(NetworkResult.Success(Unit))
                } else {
                    _saveResult.postValue(NetworkResult.Error("Błąd: ${response.code()}"))
                }
            } catch (e: Exception) {
                _saveResult.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    fun editUser(userId: Int, request: UserEditRequest) {
        _saveResult.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                val response = api.editUser(userId, request)
                if (response.isSuccessful) {
                    _saveResult.postValue(NetworkResult.Success(Unit))
                } else {
                    _saveResult.postValue(NetworkResult.Error("Błąd: ${response.code()}"))
                }
            } catch (e: Exception) {
                _saveResult.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    // ── Companies ──

    fun loadCompanies() {
        _companies.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                val response = api.getCompanies()
                if (response.isSuccessful) {
                    _companies.postValue(NetworkResult.Success(response.body() ?: emptyList()))
                } else {
                    _companies.postValue(NetworkResult.Error("Błąd: ${response.code()}"))
                }
            } catch (e: Exception) {
                _companies.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    /**
     * isCoordinator and rdlpId default to false and null, so passing only a name creates an
     * ordinary company.
     */
    fun addCompany(name: String, isCoordinator: Boolean = false, rdlpId: Int? = null) {
        _companyResult.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                val response = api.addCompany(CompanyCreateRequest(name, isCoordinator, rdlpId))
                if (response.isSuccessful) {
                    // Success is posted before the reload, so a failed reload shows up on
                    // companies rather than on companyResult.
                    _companyResult.postValue(NetworkResult.Success(Unit))
                    loadCompanies()
                } else {
                    // The error body is read once as text and parsed as a JSON object with a
                    // string field "error". For example, {"error":"Name taken"} posts "Name
                    // taken". A body that is not JSON, not an object, or lacks the field yields
                    // null and falls back to the status code, e.g. "Błąd: 409". Parse failures are
                    // swallowed here, so they never reach the outer catch.
                    val errMsg = response.errorBody()?.string()?.let {
                        try {
                            JsonParser.parseString(it).asJsonObject.get("error")?.asString
                        } catch (_: Exception) { null }
                    } ?: "Błąd: ${response.code()}"
                    _companyResult.postValue(NetworkResult.Error(errMsg))
                }
            } catch (e: Exception) {
                _companyResult.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    fun editCompany(id: Int, name: String) {
        _companyResult.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                // CompanyEditRequest is built from the name only, so this call cannot change
                // coordinator status or rdlpId.
                val response = api.editCompany(id, CompanyEditRequest(name))
                if (response.isSuccessful) {
                    _companyResult.postValue(NetworkResult.Success(Unit))
                    loadCompanies()
                } else {
                    // Same error-body extraction as in addCompany: the server's "error" text if
                    // present, otherwise the status code.
                    val errMsg = response.errorBody()?.string()?.let {
                        try {
                            JsonParser.parseString(it).asJsonObject.get("error")?.asString
                        } catch (_: Exception) { null }
                    } ?: "Błąd: ${response.code()}"
                    _companyResult.postValue(NetworkResult.Error(errMsg))
                }
            } catch (e: Exception) {
                _companyResult.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }

    fun deleteCompany(id: Int) {
        // Unlike deleteUser, this reports progress and failures on companyResult, leaving the
        // companies list unchanged when deletion fails.
        _companyResult.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                val response = api.deleteCompany(id)
                if (response.isSuccessful) {
                    _companyResult.postValue(NetworkResult.Success(Unit))
                    loadCompanies()
                } else {
                    // Same fallback chain as above: server "error" field first, then "Błąd:
                    // <code>".
                    val errMsg = response.errorBody()?.string()?.let {
                        try {
                            JsonParser.parseString(it).asJsonObject.get("error")?.asString
                        } catch (_: Exception) { null }
                    } ?: "Błąd: ${response.code()}"
                    _companyResult.postValue(NetworkResult.Error(errMsg))
                }
            } catch (e: Exception) {
                _companyResult.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }
}
