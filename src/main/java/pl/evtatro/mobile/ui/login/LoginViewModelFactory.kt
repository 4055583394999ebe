/*
 * Passes the given SessionManager to each LoginViewModel it creates. Its unchecked cast ignores
 * modelClass, so it fits only LoginViewModel requests.
 */
package pl.evtatro.mobile.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Builds LoginViewModel with the session it reads.
 */
class LoginViewModelFactory(private val sessionManager: SessionManager) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginViewModel(sessionManager) as T
}
