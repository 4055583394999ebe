/*
 * Shows the server's manual page in a WebView built in code, with no layout file.
 */
package pl.evtatro.mobile.ui.instrukcja

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Instrukcja obsługi: the manual page the server serves at the stored base URL.
 */
class InstrukcjaFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = WebView(requireContext()).apply {
        // A plain WebViewClient keeps links opened from the manual inside this WebView instead of
        // handing them to an outside browser.
        webViewClient = WebViewClient()
        // trimEnd drops any trailing slashes first, so a base URL with or without a final slash
        // gives exactly one slash before instrukcja. A new SessionManager is read each time the
        // view is created.
        loadUrl(SessionManager(requireContext()).baseUrl.trimEnd('/') + "/instrukcja")
    }
}
