/*
 * Gives UsersViewModel the SessionManager it needs, which a no-argument constructor could not
 * receive.
 */
package pl.evtatro.mobile.ui.users

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Builds UsersViewModel with the session it reads.
 */
class UsersViewModelFactory(private val sessionManager: SessionManager) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored and a UsersViewModel is always built, so use this factory only for
     * that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = UsersViewModel(sessionManager) as T
}
