/*
 * Gives PatroleViewModel the SessionManager it needs, which a no-argument constructor could not
 * receive.
 */
package pl.evtatro.mobile.ui.patrole

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Builds PatroleViewModel with the session it reads.
 */
class PatroleViewModelFactory(private val sessionManager: SessionManager) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored and a PatroleViewModel is always built, so use this factory only for
     * that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PatroleViewModel(sessionManager) as T
}
