/*
 * Lets ViewModelProvider build the chat view model around the given SessionManager.
 */
package pl.evtatro.mobile.ui.czat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Builds CzatViewModel with the session it reads.
 */
class CzatViewModelFactory(private val sessionManager: SessionManager) : ViewModelProvider.Factory {
    /**
     * Builds a CzatViewModel whatever modelClass asks for; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CzatViewModel(sessionManager) as T
}
