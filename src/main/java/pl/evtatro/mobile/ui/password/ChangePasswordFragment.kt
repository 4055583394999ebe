/*
 * Lets the signed-in user change their password. A click first checks the three fields on the
 * device, then sends them to the server in the view's coroutine scope. On success it shows a toast
 * and pops the back stack. Errors from both steps go to the same tvError line. The progress bar
 * and the disabled button last exactly as long as the request.
 */
package pl.evtatro.mobile.ui.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import kotlinx.coroutines.launch
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.ApiResponse
import pl.evtatro.mobile.data.model.ChangePasswordRequest
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Zmiana hasła: obecne, nowe i powtórzone hasło. Po sukcesie wraca do poprzedniego ekranu.
 */
class ChangePasswordFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_change_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sessionManager = SessionManager(requireContext())
        val etCurrent = view.findViewById<EditText>(R.id.etCurrentPassword)
        val etNew = view.findViewById<EditText>(R.id.etNewPassword)
        val etConfirm = view.findViewById<EditText>(R.id.etConfirmPassword)
        val btn = view.findViewById<Button>(R.id.btnChangePassword)
        val progressBar = view.findViewById<View>(R.id.progressBar)
        val tvError = view.findViewById<TextView>(R.id.tvError)

        fun showError(message: String) {
            tvError.text = message
            tvError.visibility = View.VISIBLE
        }

        btn.setOnClickListener {
            val current = etCurrent.text.toString()
            val new = etNew.text.toString()
            val confirm = etConfirm.text.toString()
            // The old error is hidden first, so a stale message never stays next to a new outcome.
            tvError.visibility = View.GONE
            // Empty fields are checked before the match, so "haslo123", "", "" reports missing
            // fields, not a mismatch, and sends nothing.
            if (current.isEmpty() || new.isEmpty() || confirm.isEmpty()) return@setOnClickListener showError("Wypełnij wszystkie pola")
            if (new != confirm) return@setOnClickListener showError("Nowe hasła nie są takie same")

            progressBar.visibility = View.VISIBLE
            // A disabled button blocks a second request while one is in flight; finally turns it
            // back on.
            btn.isEnabled = false
            // The view lifecycle's scope cancels the request when the view is destroyed, so the
            // callbacks below don't reach a view that no longer exists.
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    val resp = ApiClient.getInstance(sessionManager)
                        .changePassword(ChangePasswordRequest(current, new, confirm))
                    // A missing body or a null ok still counts as success; only a non-2xx code or
                    // ok == false fails.
                    if (resp.isSuccessful && resp.body()?.ok != false) {
                        Toast.makeText(context, "Hasło zostało zmienione", Toast.LENGTH_SHORT).show()
                        findNavController().popBackStack()
                    } else {
                        // The error body carries the server's message as ApiResponse JSON.
                        val error = try {
                            // A missing or malformed error body gives null through the catch, not
                            // an exception.
                            Gson().fromJson(resp.errorBody()?.string(), ApiResponse::class.java)?.error
                        } catch (_: Exception) { null }
                        // Fallback order: the error-body text, then the body's error field, then
                        // the code, e.g. "Błąd: 400".
                        showError(error ?: resp.body()?.error ?: "Błąd: ${resp.code()}")
                    }
                } catch (e: Exception) {
                    // Both network failures and exceptions thrown while reading the reply end
                    // here.
                    showError(e.message ?: "Błąd sieci")
                } finally {
                    progressBar.visibility = View.GONE
                    btn.isEnabled = true
                }
            }
        }
    }
}
