/*
 * Passes the given SessionManager to each HistoriaViewModel it creates. create ignores modelClass
 * and casts unchecked, so it fits only requests for HistoriaViewModel.
 */
package pl.evtatro.mobile.ui.historia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Builds HistoriaViewModel with the session it reads.
 */
class HistoriaViewModelFactory(private val sessionManager: SessionManager) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = HistoriaViewModel(sessionManager) as T
}
