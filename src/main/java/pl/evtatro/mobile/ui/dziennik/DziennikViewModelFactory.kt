/*
 * Lets ViewModelProvider build the journal view model around the given SessionManager.
 */
package pl.evtatro.mobile.ui.dziennik

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Builds DziennikViewModel with the session it reads.
 */
class DziennikViewModelFactory(private val sessionManager: SessionManager) : ViewModelProvider.Factory {
    /**
     * Builds a DziennikViewModel whatever modelClass asks for; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DziennikViewModel(sessionManager) as T
}
