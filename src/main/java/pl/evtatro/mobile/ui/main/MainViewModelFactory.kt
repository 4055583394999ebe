/*
 * Passes the given SessionManager to each MainViewModel it creates. The unchecked cast ignores
 * modelClass, so it fits only MainViewModel requests.
 */
package pl.evtatro.mobile.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Builds MainViewModel with the session it reads.
 */
class MainViewModelFactory(private val sessionManager: SessionManager) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(sessionManager) as T
}
