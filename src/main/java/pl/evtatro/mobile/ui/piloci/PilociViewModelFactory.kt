/*
 * Gives PilociViewModel the SessionManager it needs, which a no-argument constructor could not
 * receive.
 */
package pl.evtatro.mobile.ui.piloci

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Builds PilociViewModel with the session it reads.
 */
class PilociViewModelFactory(private val sessionManager: SessionManager) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored and a PilociViewModel is always built, so use this factory only for
     * that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PilociViewModel(sessionManager) as T
}
