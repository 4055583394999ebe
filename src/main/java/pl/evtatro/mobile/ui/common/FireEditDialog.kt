/*
 * Builds and shows an edit form for an existing fire report, reusing the fire-report bottom-sheet
 * layout with its title and buttons relabelled. The fields start from the report's values. The
 * location button fills the coordinate field from the device's last known location, or asks for
 * permission through the caller's launcher. The map button and the save handler both parse that
 * field with FireReportDialog.parseCoords. Saving sends a FireEditRequest on an IO coroutine and
 * switches back to the main thread for every toast and button change.
 */
package pl.evtatro.mobile.ui.common

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.view.LayoutInflater
import android.widget.TextView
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
import pl.evtatro.mobile.data.model.FireEditRequest
import pl.evtatro.mobile.data.model.FireReportDto
import pl.evtatro.mobile.data.prefs.SessionManager

object FireEditDialog {

    /**
     * permissionLauncher may be null; a missing location permission then yields only a toast
     * instead of a permission request.
     */
    fun show(
        context: Activity,
        fire: FireReportDto,
        sessionManager: SessionManager,
        permissionLauncher: ActivityResultLauncher<Array<String>>?
    ) {
        val dialog = BottomSheetDialog(context, R.style.Theme_PAD)
        // Inflated with a null parent because the bottom sheet supplies its own container through
        // setContentView.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_fire_report, null)
        dialog.setContentView(view)

        val etLesnictwo = view.findViewById<TextInputEditText>(R.id.etLesnictwo)
        val etAdresLesny = view.findViewById<TextInputEditText>(R.id.etAdresLesny)
        val etCoords = view.findViewById<TextInputEditText>(R.id.etCoords)
        val btnGetLocation = view.findViewById<MaterialButton>(R.id.btnGetLocation)
        val btnShowOnMapCoords = view.findViewById<MaterialButton>(R.id.btnShowOnMapCoords)
        val btnCancel = view.findViewById<MaterialButton>(R.id.btnSubmit)
        val btnSave = view.findViewById<MaterialButton>(R.id.btnSubmitConfirmed)

        // Pre-populate
        etLesnictwo.setText(fire.lesnictwo)
        etAdresLesny.setText(fire.adresLesny)
        // The field is filled only when both values exist, so a report missing either coordinate
        // leaves it empty.
        if (fire.latitude != null && fire.longitude != null) {
            // Six decimal places are kept, so 52.2297 becomes "52.229700" and the field reads
            // "52.229700, 21.012200" for a matching longitude.
            val lat = String.format("%.6f", fire.latitude)
            val lng = String.format("%.6f", fire.longitude)
            etCoords.setText("$lat, $lng")
        }

        // Modify dialog title
        view.findViewById<TextView>(R.id.tvDialogTitle)?.text = "Edycja zgłoszenia"

        // Reuse the submit button as cancel; the confirm button saves the edit
        btnCancel.text = "Anuluj"
        btnCancel.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(context, R.color.text_secondary))
        // Cancel only closes the sheet; nothing has been sent at this point.
        btnCancel.setOnClickListener { dialog.dismiss() }

        btnSave.text = "Zapisz"
        btnSave.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(context, R.color.primary))

        // GPS button
        btnGetLocation.setOnClickListener {
            // Only fine location is checked here, yet both fine and coarse are requested in the
            // else branch.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
                btnGetLocation.text = "Pobieram..."
                // The button stays disabled until one of the two listeners fires, so repeated taps
                // do not stack location requests.
                btnGetLocation.isEnabled = false
                val fusedClient = LocationServices.getFusedLocationProviderClient(context)
                fusedClient.lastLocation
                    .addOnSuccessListener { location ->
                        if (location != null) {
                            val lat = String.format("%.6f", location.latitude)
                            val lng = String.format("%.6f", location.longitude)
                            etCoords.setText("$lat, $lng")
                        } else {
                            Toast.makeText(context, "GPS: brak danych", Toast.LENGTH_SHORT).show()
                        }
                        btnGetLocation.text = "Pobierz współrzędne"
                        btnGetLocation.isEnabled = true
                    }
                    .addOnFailureListener {
                        Toast.makeText(context, "Błąd GPS", Toast.LENGTH_SHORT).show()
                        btnGetLocation.text = "Pobierz współrzędne"
                        btnGetLocation.isEnabled = true
                    }
            } else {
                // launch returns Unit, so the elvis branch runs only when permissionLauncher is
                // null. After a grant the user must tap again, since nothing here reacts to the
                // permission result.
                permissionLauncher?.launch(arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION))
                    ?: Toast.makeText(context, "Brak uprawnień GPS", Toast.LENGTH_SHORT).show()
            }
        }

        // Show on map button
        btnShowOnMapCoords.setOnClickListener {
            val coordsText = etCoords.text.toString().trim()
            // A null result covers both an empty field and text the parser rejects.
            val parsed = FireReportDialog.parseCoords(coordsText)
            if (parsed == null) {
                Toast.makeText(context, "Podaj współrzędne", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Opens whatever app handles this URL through ACTION_VIEW, passing "lat,lng" as the q
            // parameter.
            val mapUrl = Uri.parse("https://www.google.com/maps?q=${parsed.first},${parsed.second}")
            context.startActivity(Intent(Intent.ACTION_VIEW, mapUrl))
        }

        // Save button
        btnSave.setOnClickListener {
            val lesnictwo = etLesnictwo.text.toString().trim()
            val adresLesny = etAdresLesny.text.toString().trim()
            var lat: Double? = null
            var lng: Double? = null

            val coordsText = etCoords.text.toString().trim()
            // An empty field is allowed and sends null latitude and longitude; non-empty text must
            // parse, or the save stops.
            if (coordsText.isNotEmpty()) {
                val parsed = FireReportDialog.parseCoords(coordsText)
                if (parsed != null) {
                    lat = parsed.first
                    lng = parsed.second
                }
                // Both values can be null here only when parseCoords returned null, because a
                // parsed pair sets both.
                if (lat == null || lng == null) {
                    Toast.makeText(context, "Nieprawidłowy format współrzędnych", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            // Kept disabled while the request runs to block duplicate submissions. It is
            // re-enabled on an error and left disabled on success, because the sheet closes.
            btnSave.isEnabled = false

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val api = ApiClient.getInstance(sessionManager)
                    val request = FireEditRequest(
                        lesnictwo = lesnictwo,
                        adresLesny = adresLesny,
                        latitude = lat,
                        longitude = lng
                    )
                    // fire.id selects the report to edit; the trimmed strings are sent even when
                    // they are empty.
                    val response = api.editFire(fire.id, request)
                    // Toasts and view changes must run on the main thread, hence the switch after
                    // the network call.
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            Toast.makeText(context, "Zgłoszenie zaktualizowane", Toast.LENGTH_SHORT).show()
                            // An activity gone meanwhile (rotated) took the dialog's window with it.
                            if (!context.isDestroyed) dialog.dismiss()
                        } else {
                            Toast.makeText(context, "Błąd edycji", Toast.LENGTH_SHORT).show()
                            btnSave.isEnabled = true
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from getting the client or making the call lands here, and its
                    // message is shown to the user.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "Błąd: ${e.message}", Toast.LENGTH_SHORT).show()
                        btnSave.isEnabled = true
                    }
                }
            }
        }

        dialog.show()
    }
}
