/*
 * Checks the server for a newer app build and installs it. checkForUpdate fetches the version info
 * off the main thread and compares version_code with the running build. If the server's code is
 * higher, it asks the user before calling download. download saves the APK in the cache and opens
 * the system installer through a FileProvider URI. Both steps share one OkHttpClient that carries
 * the session's AuthInterceptor. Every failure ends in a message dialog, not a crash. Both
 * coroutines run in the activity's lifecycleScope.
 */
package pl.evtatro.mobile.util

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import pl.evtatro.mobile.BuildConfig
import pl.evtatro.mobile.data.api.AuthInterceptor
import pl.evtatro.mobile.data.prefs.SessionManager
import java.io.File

/**
 * The update check of the toolbar menu: the server's /api/app-version gives the newest version
 * code and the APK's address; a newer APK is downloaded and handed to the installer.
 */
object AppUpdater {
    private const val APK_MIME = "application/vnd.android.package-archive"

    fun checkForUpdate(activity: AppCompatActivity, sessionManager: SessionManager) {
        // Trailing slashes are trimmed so that the paths joined below get exactly one slash.
        val base = sessionManager.baseUrl.trimEnd('/')
        // Built once per check and passed to download, so the APK request goes through the same
        // interceptor.
        val client = OkHttpClient.Builder().addInterceptor(AuthInterceptor(sessionManager)).build()
        activity.lifecycleScope.launch {
            try {
                val json = withContext(Dispatchers.IO) {
                    client.newCall(Request.Builder().url("$base/api/app-version").build()).execute().use {
                        // A non-2xx reply becomes an exception and ends in the catch below, with
                        // the status code in its message.
                        if (!it.isSuccessful) throw IllegalStateException("Błąd: ${it.code}")
                        JSONObject(it.body!!.string())
                    }
                }
                // getInt throws when version_code is missing or not numeric, which also lands in
                // the catch.
                val code = json.getInt("version_code")
                // optString gives an empty name when version_name is absent, instead of failing.
                val name = json.optString("version_name")
                // An equal code counts as current: a server code of 12 against a build of 12 shows
                // the up-to-date message.
                if (code <= BuildConfig.VERSION_CODE) {
                    show(activity, "Aplikacja jest aktualna (${BuildConfig.VERSION_NAME}).")
                    return@launch
                }
                AlertDialog.Builder(activity)
                    .setTitle("Aktualizacja")
                    .setMessage("Dostępna jest wersja $name. Pobrać i zainstalować?")
                    .setPositiveButton("Pobierz") { _, _ -> download(activity, client, base + "/" + json.getString("url").trimStart('/')) }
                    .setNegativeButton("Anuluj", null)
                    .show()
            } catch (e: Exception) {
                show(activity, "Nie udało się sprawdzić aktualizacji: ${e.message}")
            }
        }
    }

    private fun download(activity: AppCompatActivity, client: OkHttpClient, url: String) {
        activity.lifecycleScope.launch {
            try {
                // The file name is fixed, so each download overwrites the previous one.
                val apk = File(activity.cacheDir, "updates/pad.apk")
                withContext(Dispatchers.IO) {
                    apk.parentFile?.mkdirs()
                    client.newCall(Request.Builder().url(url).build()).execute().use {
                        if (!it.isSuccessful) throw IllegalStateException("Błąd: ${it.code}")
                        // copyTo streams the body into the file in chunks instead of loading it
                        // whole.
                        apk.outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
                    }
                }
                // getUriForFile throws if the file is outside the paths set for this authority;
                // the catch below shows that as a download failure.
                val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", apk)
                activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, APK_MIME)
                    // The read grant lets the installer open the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } catch (e: Exception) {
                show(activity, "Nie udało się pobrać aktualizacji: ${e.message}")
            }
        }
    }

    private fun show(activity: AppCompatActivity, message: String) {
        AlertDialog.Builder(activity).setTitle("Aktualizacja").setMessage(message)
            .setPositiveButton("OK", null).show()
    }
}
