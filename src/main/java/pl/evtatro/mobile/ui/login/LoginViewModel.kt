/*
 * Sends the user's credentials to the API and reports the outcome through loginResult as Loading,
 * then Success or Error. On success the token and user are stored in the SessionManager before
 * Success is posted, so observers reacting to Success can read the saved session.
 */
package pl.evtatro.mobile.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.LoginRequest
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.util.NetworkResult

class LoginViewModel(private val sessionManager: SessionManager) : ViewModel() {

    private val _loginResult = MutableLiveData<NetworkResult<Unit>>()
    val loginResult: LiveData<NetworkResult<Unit>> = _loginResult

    fun login(login: String, password: String, rdlpId: Int? = null) {
        // Set synchronously, so observers see Loading before the request starts; assigning value
        // requires the main thread.
        _loginResult.value = NetworkResult.Loading
        viewModelScope.launch {
            try {
                val response = ApiClient.getInstance(sessionManager).login(
                    LoginRequest(login, password, rdlpId)
                )
                if (response.isSuccessful) {
                    val data = response.body()
                    if (data != null) {
                        sessionManager.saveToken(data.token)
                        sessionManager.saveUser(data.user)
                        _loginResult.postValue(NetworkResult.Success(Unit))
                    } else {
                        // A successful status with an empty body still counts as a failure, and
                        // nothing is saved.
                        _loginResult.postValue(NetworkResult.Error("Brak danych w odpowiedzi"))
                    }
                } else {
                    _loginResult.postValue(NetworkResult.Error("Błędny login lub hasło"))
                }
            } catch (e: Exception) {
                // Exceptions without a message fall back to the generic network-error text.
                _loginResult.postValue(NetworkResult.Error(e.message ?: "Błąd sieci"))
            }
        }
    }
}
