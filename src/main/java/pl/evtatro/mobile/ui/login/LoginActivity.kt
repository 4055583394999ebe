/*
 * Opens straight into MainActivity when SessionManager already reports a session, and otherwise
 * shows the login form. While the form is up it fetches the RDLP list from the API into a spinner
 * whose first entry stands for no choice. The login button hands the trimmed login, the untrimmed
 * password and the chosen RDLP id to LoginViewModel. loginResult then drives the progress bar, the
 * button's enabled state and the error text, and a Success opens MainActivity and closes this
 * activity.
 */
package pl.evtatro.mobile.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.RdlpDto
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.ui.main.MainActivity
import pl.evtatro.mobile.util.NetworkResult

/**
 * The launcher: login, password and an optional RDLP. A stored session goes straight on to
 * MainActivity.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var sessionManager: SessionManager
    /**
     * Stays empty until the RDLP request succeeds, so a login started before then, or after a
     * failed request, sends no RDLP id.
     */
    private var rdlpList: List<RdlpDto> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)
        // Checked before setContentView, so a logged-in user never sees the form; the early return
        // skips all view and observer setup.
        if (sessionManager.isLoggedIn()) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)

        val etLogin = findViewById<EditText>(R.id.etLogin)
        val etPassword = findViewById<EditText>(R.id.etPassword)
        val spinnerRdlp = findViewById<Spinner>(R.id.spinnerRdlp)
        val btnLogin = findViewById<Button>(R.id.btnLogin)
        val progressBar = findViewById<View>(R.id.progressBar)
        val tvError = findViewById<TextView>(R.id.tvError)

        // The provider keeps one LoginViewModel per activity across configuration changes, so a
        // running login survives rotation and its last result reaches the new observer.
        val viewModel = ViewModelProvider(this, LoginViewModelFactory(sessionManager))[LoginViewModel::class.java]

        // Any failure, whether a non-success response or an exception, is ignored: the spinner
        // keeps no adapter and rdlpList stays empty, so logging in without an RDLP still works.
        lifecycleScope.launch {
            try {
                val resp = ApiClient.getInstance(sessionManager).getRdlpList()
                if (resp.isSuccessful) {
                    // A null body counts as an empty list, so the spinner then shows only the
                    // placeholder.
                    rdlpList = resp.body() ?: emptyList()
                    // Position 0 sends no RDLP.
                    spinnerRdlp.adapter = ArrayAdapter(
                        this@LoginActivity, android.R.layout.simple_spinner_item,
                        listOf("— RDLP —") + rdlpList.map { it.name }
                    ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                }
            } catch (_: Exception) {}
        }

        btnLogin.setOnClickListener {
            val pos = spinnerRdlp.selectedItemPosition
            // The spinner index is one higher than the list index because of the placeholder.
            // Position 0 gives index -1, and position 2 gives rdlpList[1]. With no adapter the
            // position is invalid, and getOrNull returns null in both cases, so no RDLP id is
            // sent.
            viewModel.login(etLogin.text.toString().trim(), etPassword.text.toString(), rdlpList.getOrNull(pos - 1)?.id)
        }

        viewModel.loginResult.observe(this) { result ->
            progressBar.visibility = if (result is NetworkResult.Loading) View.VISIBLE else View.GONE
            // The button is disabled while a login is loading, so repeated taps can't start a
            // second request.
            btnLogin.isEnabled = result !is NetworkResult.Loading
            when (result) {
                is NetworkResult.Success -> openMain()
                is NetworkResult.Error -> {
                    tvError.text = result.message
                    tvError.visibility = View.VISIBLE
                }
                is NetworkResult.Loading -> tvError.visibility = View.GONE
            }
        }
    }

    /**
     * finish removes the login screen from the back stack, so Back from MainActivity does not
     * return to the form.
     */
    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
