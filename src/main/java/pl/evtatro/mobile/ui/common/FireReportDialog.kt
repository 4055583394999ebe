/*
 * Shows a bottom sheet where the user reports a fire or a suspected fire, giving either the
 * etLesnictwo and etAdresLesny fields or coordinates. Coordinates are typed in or filled from the
 * device's last known location, and parseCoords turns that text into a latitude/longitude pair.
 * Both submit buttons share one routine that checks the input, disables the buttons and sends the
 * report on an IO coroutine. The result is then handled on the main thread: the sheet closes on
 * success, and the buttons are re-enabled on failure.
 */
package pl.evtatro.mobile.ui.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.FireReportRequest
import pl.evtatro.mobile.data.prefs.SessionManager

/**
 * Wspólny dialog zgłaszania pożaru / podejrzenia pożaru.
 *
 * Parser przyjmuje współrzędne dziesiętne WGS84, np.:
 *   "52.232222, 21.008333"
 *   "52,232222, 21,008333"
 *   "52.232222 21.008333"
 */
object FireReportDialog {

    /**
     * Inflates the sheet, binds its views and wires the four buttons before showing it.
     * permissionLauncher may be null, in which case tapping the location button without permission
     * only shows a toast. When the launcher is used, this method only requests permission and does
     * not fetch the location after it is granted.
     */
    fun show(
        context: Activity,
        sessionManager: SessionManager,
        permissionLauncher: ActivityResultLauncher<Array<String>>?
    ) {
        val dialog = BottomSheetDialog(context, R.style.Theme_PAD)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_fire_report, null)
        dialog.setContentView(view)

        val etLesnictwo   = view.findViewById<TextInputEditText>(R.id.etLesnictwo)
        val etAdresLesny  = view.findViewById<TextInputEditText>(R.id.etAdresLesny)
        val etCoords      = view.findViewById<TextInputEditText>(R.id.etCoords)
        val btnGetLocation = view.findViewById<MaterialButton>(R.id.btnGetLocation)
        val btnShowOnMap  = view.findViewById<MaterialButton>(R.id.btnShowOnMapCoords)
        val btnSuspicion  = view.findViewById<MaterialButton>(R.id.btnSubmit)
        val btnFire       = view.findViewById<MaterialButton>(R.id.btnSubmitConfirmed)

        btnGetLocation.setOnClickListener {
            // Only fine location is checked here, although both fine and coarse are requested
            // below.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
                fetchLocation(context, etCoords, btnGetLocation)
            } else {
                if (permissionLauncher != null) {
                    permissionLauncher.launch(arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ))
                } else {
                    Toast.makeText(context, "Brak uprawnień GPS", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Opens a maps URL built from the parsed pair, for example "52,5 21" gives 52.5 and 21.0
        // and the query q=52.5,21.0, since Kotlin prints Doubles with a dot.
        btnShowOnMap.setOnClickListener {
            val coords = etCoords.text.toString().trim()
            val parsed = parseCoords(coords)
            if (parsed == null) {
                Toast.makeText(context, "Podaj współrzędne", Toast.LENGTH_SHORT).show(); return@setOnClickListener
            }
            val (lat, lon) = parsed
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/maps?q=$lat,$lon")))
        }

        // The two buttons differ only in the reportType sent to the server and the label restored
        // after a failed send.
        btnSuspicion.setOnClickListener {
            submitFire(etLesnictwo, etAdresLesny, etCoords, context, btnSuspicion, btnFire, sessionManager, dialog, "suspicion", btnSuspicion, "Podejrzenie pożaru")
        }
        btnFire.setOnClickListener {
            submitFire(etLesnictwo, etAdresLesny, etCoords, context, btnSuspicion, btnFire, sessionManager, dialog, "confirmed", btnFire, "Pożar")
        }

        dialog.show()
    }

    /**
     * Coordinates are optional, but if any text is entered it must parse. Without valid
     * coordinates, both text fields are required. For example, empty coordinates, a filled
     * etLesnictwo and an empty etAdresLesny stop here with a toast.
     */
    private fun submitFire(
        etLesnictwo: TextInputEditText,
        etAdresLesny: TextInputEditText,
        etCoords: TextInputEditText,
        context: Activity,
        btnSuspicion: MaterialButton,
        btnFire: MaterialButton,
        sessionManager: SessionManager,
        dialog: BottomSheetDialog,
        reportType: String,
        clickedButton: MaterialButton,
        originalText: String
    ) {
        val lesnictwo  = etLesnictwo.text.toString().trim()
        val adresLesny = etAdresLesny.text.toString().trim()
        val coordsText = etCoords.text.toString().trim()

        var lat: Double? = null
        var lng: Double? = null

        // Non-empty text that fails to parse is rejected outright, not quietly ignored in favour
        // of the text fields.
        if (coordsText.isNotEmpty()) {
            val parsed = parseCoords(coordsText)
            lat = parsed?.first
            lng = parsed?.second
            if (lat == null || lng == null) {
                Toast.makeText(context, "Nieprawidłowy format współrzędnych", Toast.LENGTH_SHORT).show(); return
            }
        }

        if ((lat == null || lng == null) && (lesnictwo.isEmpty() || adresLesny.isEmpty())) {
            Toast.makeText(context, "Uzupełnij leśnictwo i adres leśny lub podaj współrzędne", Toast.LENGTH_SHORT).show(); return
        }

        // Both buttons are disabled so that neither report type can be sent again while a request
        // is in flight.
        btnSuspicion.isEnabled = false; btnFire.isEnabled = false
        clickedButton.text = "Wysyłam..."

        // The network call runs on IO, and every view or toast update afterwards switches to Main,
        // because views may only be touched on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiClient.getInstance(sessionManager).reportFire(
                    FireReportRequest(
                        lesnictwo,
                        adresLesny,
                        lat,
                        lng,
                        null,
                        reportType
                    )
                )
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        val msg = if (reportType == "confirmed") "Pożar zgłoszony" else "Podejrzenie pożaru zgłoszone"
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        // On success the buttons stay disabled because the dialog is closed. An
                        // activity gone meanwhile (rotated) took the dialog's window with it, and
                        // dismissing it then would throw.
                        if (!context.isDestroyed) dialog.dismiss()
                    } else {
                        // A non-2xx response restores both buttons and the clicked button's label
                        // so the user can retry.
                        Toast.makeText(context, "Błąd zgłoszenia", Toast.LENGTH_SHORT).show()
                        btnSuspicion.isEnabled = true; btnFire.isEnabled = true
                        clickedButton.text = originalText
                    }
                }
            } catch (e: Exception) {
                // Any exception from building the client or from the call lands here and is
                // handled like an error response.
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Błąd: ${e.message}", Toast.LENGTH_SHORT).show()
                    btnSuspicion.isEnabled = true; btnFire.isEnabled = true
                    clickedButton.text = originalText
                }
            }
        }
    }

    /**
     * Reads the cached last location instead of requesting a new fix. That result can be null when
     * no fix is cached, which is reported with the try-again toast.
     */
    @Suppress("MissingPermission")
    private fun fetchLocation(context: Activity, etCoords: TextInputEditText, btnGetLocation: MaterialButton) {
        btnGetLocation.text = "Pobieram..."; btnGetLocation.isEnabled = false
        val client = LocationServices.getFusedLocationProviderClient(context)
        try {
            client
                .lastLocation
                .addOnSuccessListener { loc ->
                    if (loc != null) {
                        // String.format uses the default locale, so with a comma decimal separator
                        // this writes "52,232222, 21,008333", which parseCoords reads correctly in
                        // its space branch.
                        etCoords.setText("${"%.6f".format(loc.latitude)}, ${"%.6f".format(loc.longitude)}")
                    } else {
                        Toast.makeText(context, "GPS: brak danych — spróbuj ponownie", Toast.LENGTH_SHORT).show()
                    }
                    btnGetLocation.text = "Pobierz współrzędne"; btnGetLocation.isEnabled = true
                }
                .addOnFailureListener {
                    Toast.makeText(context, "Błąd GPS", Toast.LENGTH_SHORT).show()
                    btnGetLocation.text = "Pobierz współrzędne"; btnGetLocation.isEnabled = true
                }
        } catch (e: SecurityException) {
            Toast.makeText(context, "Brak uprawnień GPS", Toast.LENGTH_SHORT).show()
            btnGetLocation.text = "Pobierz współrzędne"; btnGetLocation.isEnabled = true
        }
    }

    /**
     * Parser współrzędnych dziesiętnych WGS84:
     *
     *   "52.232222, 21.008333"        — dziesiętny, przecinek jako separator
     *   "52,232222, 21,008333"        — przecinek dziesiętny + separator
     *   "52.232222 21.008333"         — spacja jako separator
     *   "52,232 21,008"               — spacja + przecinek dziesiętny
     *   "52,232, 21" / "52, 21,008"   — przecinek dziesiętny w jednej z liczb
     */
    fun parseCoords(text: String): Pair<Double, Double>? {
        // A non-breaking space is turned into a plain space so that it selects the space-separated
        // branch.
        val s = text.trim().replace("\u00A0", " ")
        if (s.isEmpty()) return null

        // ── Format ze spacją jako separatorem: dokładnie dwie liczby ──
        if (s.contains(' ')) {
            // Commas are trimmed from token ends and inner commas become dots, so "52.232222,
            // 21.008333" gives ["52.232222", "21.008333"] and "52,232, 21,008" gives ["52.232",
            // "21.008"].
            val parts = s.split(Regex("\\s+"))
                .map { it.trim(',').replace(",", ".") }
                .filter { it.isNotEmpty() }
            if (parts.size == 2) {
                val lat = parts[0].toDoubleOrNull()
                val lon = parts[1].toDoubleOrNull()
                if (lat != null && lon != null) return Pair(lat, lon)
            }
            // Any input containing a space ends here and never reaches the comma branch below,
            // even when it does not yield exactly two numbers.
            return null
        }

        // ── Format z przecinkiem(i) jako separatorem ──
        val parts = s.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        // Wariant A: "52.232222, 21.008333" — dziesiętny (2 części)
        if (parts.size == 2) {
            // Reached only without spaces, for example "52.5,21.5" gives (52.5, 21.5).
            val lat = parts[0].toDoubleOrNull()
            val lon = parts[1].toDoubleOrNull()
            if (lat != null && lon != null) return Pair(lat, lon)
        }

        // Wariant B: "52,232222, 21,008333" — przecinek dziesiętny (4 części)
        if (parts.size == 4) {
            // For example "52,232222,21,008333" splits into four parts and gives (52.232222,
            // 21.008333).
            val lat = "${parts[0]}.${parts[1]}".toDoubleOrNull()
            val lon = "${parts[2]}.${parts[3]}".toDoubleOrNull()
            if (lat != null && lon != null) return Pair(lat, lon)
        }

        // Wariant C: przecinek dziesiętny tylko w jednej z liczb (3 części)
        if (parts.size == 3) {
            // "52,232, 21" — przecinek dziesiętny w szerokości; bez spacji "52,21,008333" daje
            // niemożliwą długość 8333, więc wtedy próbujemy odczytu poniżej
            val lat = "${parts[0]}.${parts[1]}".toDoubleOrNull()
            val lon = parts[2].toDoubleOrNull()
            // Only longitude is range-checked. For example "52,232,21" gives (52.232, 21.0), while
            // "52,21,008333" fails the check with 8333 and falls through.
            if (lat != null && lon != null && lon in -180.0..180.0) return Pair(lat, lon)
            // "52, 21,008333" — przecinek dziesiętny w długości
            val lat2 = parts[0].toDoubleOrNull()
            // The fallback reading of "52,21,008333" gives (52.0, 21.008333). It has no range
            // check, so whatever parses is returned.
            val lon2 = "${parts[1]}.${parts[2]}".toDoubleOrNull()
            if (lat2 != null && lon2 != null) return Pair(lat2, lon2)
        }

        // Returned for one part, five or more parts, or parts that are not numbers, for example
        // "52.23" or "a,b".
        return null
    }
}
