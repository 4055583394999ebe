/*
 * Lets ViewModelProvider build the duty view model around the given SessionManager.
 */
package pl.evtatro.mobile.ui.dyzury

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Builds DyzuryViewModel with the session it reads.
 */
class DyzuryViewModelFactory(private val sessionManager: SessionManager) : ViewModelProvider.Factory {
    /**
     * Builds a DyzuryViewModel whatever modelClass asks for; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DyzuryViewModel(sessionManager) as T
}
