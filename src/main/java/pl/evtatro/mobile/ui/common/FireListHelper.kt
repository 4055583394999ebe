/*
 * Builds the fire-report cards shown in a list. Each call clears the given container, hides its
 * header when the list is empty, and inflates one item_fire_card per report. renderFires styles
 * each card by whether its type is "confirmed" and, when canEdit is set, wires the edit, confirm,
 * share and resolve buttons; the two private setup helpers hold the share and resolve wiring.
 * renderSharedFires draws the same card as a read-only confirmed fire. Button handlers run their
 * ApiClient calls in an IO coroutine and switch to the main thread with withContext before
 * touching views or showing toasts.
 */
package pl.evtatro.mobile.ui.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.FireReportDto
import pl.evtatro.mobile.data.model.ShareFireRequest
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.util.DateUtils
import java.util.Locale

object FireListHelper {

    /**
     * Replaces the container's contents with one card per report, in list order.
     * permissionLauncher is only passed on to FireEditDialog.show and may be null.
     */
    fun renderFires(
        activity: Activity,
        container: LinearLayout,
        header: TextView,
        fires: List<FireReportDto>,
        sessionManager: SessionManager,
        permissionLauncher: ActivityResultLauncher<Array<String>>?
    ) {
        // Clearing first makes repeated calls replace the cards rather than append to them. With
        // an empty list the container stays empty and the header is hidden.
        container.removeAllViews()
        if (fires.isEmpty()) {
            header.visibility = View.GONE
            return
        }
        header.visibility = View.VISIBLE

        // This is the dp-to-pixel factor. At density 2.75 the corner radius is 33 px, and the
        // strokes below are (2*2.75).toInt() = 5 px for confirmed fires and (1*2.75).toInt() = 2
        // px otherwise.
        val density = activity.resources.displayMetrics.density

        for (fire in fires) {
            // attachToRoot is false, so the card gets the container's layout params but joins the
            // container only at the end of the loop, after its views and listeners are set.
            val card = LayoutInflater.from(activity).inflate(R.layout.item_fire_card, container, false)

            val cardRoot = card.findViewById<LinearLayout>(R.id.llFireCardRoot)
            val tvType = card.findViewById<TextView>(R.id.tvFireType)
            val tvUser = card.findViewById<TextView>(R.id.tvFireUser)
            val tvLocation = card.findViewById<TextView>(R.id.tvFireLocation)
            val tvTime = card.findViewById<TextView>(R.id.tvFireTime)
            val llActions = card.findViewById<LinearLayout>(R.id.llFireActions)
            val llActions2 = card.findViewById<LinearLayout>(R.id.llFireActions2)
            val btnMap = card.findViewById<MaterialButton>(R.id.btnShowOnMap)
            val btnBdl = card.findViewById<MaterialButton>(R.id.btnBdl)
            val btnEdit = card.findViewById<MaterialButton>(R.id.btnEdit)
            val btnShare = card.findViewById<MaterialButton>(R.id.btnShare)
            val btnConfirm = card.findViewById<MaterialButton>(R.id.btnConfirm)
            val btnResolve = card.findViewById<MaterialButton>(R.id.btnResolve)

            // Only the exact string "confirmed" counts. Any other type, including an unknown one,
            // is drawn and handled as a suspicion.
            val isConfirmed = fire.type == "confirmed"

            // Background with colored border
            val bg = GradientDrawable()
            bg.cornerRadius = 12f * density
            if (isConfirmed) {
                bg.setColor(Color.parseColor("#1FEF4444"))
                bg.setStroke((2 * density).toInt(), Color.parseColor("#FFEF4444"))
            } else {
                bg.setColor(Color.parseColor("#1AF59E0B"))
                bg.setStroke((1 * density).toInt(), Color.parseColor("#66F59E0B"))
            }
            cardRoot.background = bg

            tvType.text = if (isConfirmed) "POTWIERDZONY POŻAR" else "Podejrzenie pożaru"
            tvType.setTextColor(activity.getColor(if (isConfirmed) R.color.fire_confirmed else R.color.fire_suspicion))

            tvUser.text = "${fire.user} — ${fire.company}, ${fire.function}"

            // Parts are joined only when both sides exist: forest district and address share a
            // line, separated by three spaces, and coordinates start a new line. For example,
            // lesnictwo "A", an empty address and coordinates 52.1, 21.0 give "Leśnictwo: A", then
            // a line break, then "WGS84: 52.100000, 21.000000". With no fields the text is empty.
            val loc = StringBuilder()
            if (fire.lesnictwo.isNotEmpty()) loc.append("Leśnictwo: ${fire.lesnictwo}")
            if (fire.adresLesny.isNotEmpty()) {
                if (loc.isNotEmpty()) loc.append("   ")
                loc.append("Adres: ${fire.adresLesny}")
            }
            if (fire.latitude != null && fire.longitude != null) {
                if (loc.isNotEmpty()) loc.append("\n")
                // Locale.US keeps a dot as the decimal separator whatever the device locale is.
                loc.append("WGS84: ${"%.6f".format(Locale.US, fire.latitude)}, ${"%.6f".format(Locale.US, fire.longitude)}")
            }
            tvLocation.text = loc.toString()

            tvTime.text = DateUtils.formatDateTime(fire.createdAt)

            // Location buttons
            if (fire.latitude != null && fire.longitude != null) {
                // This branch runs only when both coordinates are non-null. Otherwise the map
                // buttons keep the visibility set in the layout and get no listener.
                btnMap.visibility = View.VISIBLE
                btnMap.setOnClickListener {
                    // The geo URI uses the coordinates both as the position and as the query, so a
                    // map app can place a pin there. Double's toString always uses a dot.
                    val gmmIntentUri = Uri.parse("geo:${fire.latitude},${fire.longitude}?q=${fire.latitude},${fire.longitude}")
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    activity.startActivity(mapIntent)
                }

                btnBdl.visibility = View.VISIBLE
                btnBdl.setOnClickListener {
                    // This URL puts longitude before latitude, the reverse of the geo URI above.
                    val bdlUrl = "https://www.bdl.lasy.gov.pl/portal/mapy?location=${fire.longitude},${fire.latitude}"
                    val bdlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(bdlUrl))
                    activity.startActivity(bdlIntent)
                }
            }

            // Without canEdit, every action button is hidden and no listener is set, so the card
            // offers only the map buttons.
            if (fire.canEdit) {
                if (isConfirmed) {
                    // Confirmed fire: edit, share, resolve in one row
                    llActions2.removeView(btnResolve)
                    // A view can have only one parent, so btnResolve is taken out of the second
                    // row before it is appended to the first; adding it while still attached would
                    // throw. Each card is freshly inflated, so this move happens once per card.
                    llActions.addView(btnResolve)

                    llActions.visibility = View.VISIBLE
                    llActions2.visibility = View.GONE
                    btnEdit.visibility = View.VISIBLE
                    btnConfirm.visibility = View.GONE

                    // Sharing is offered only for confirmed fires with both coordinates. Without
                    // them btnShare keeps its layout visibility and gets no listener.
                    if (fire.latitude != null && fire.longitude != null) {
                        btnShare.visibility = View.VISIBLE
                        setupShareButton(activity, btnShare, fire, sessionManager)
                    }

                    btnResolve.visibility = View.VISIBLE
                    setupResolveButton(activity, btnResolve, card, density, sessionManager, fire.id)

                    btnEdit.setOnClickListener {
                        FireEditDialog.show(activity, fire, sessionManager, permissionLauncher)
                    }
                } else {
                    // Suspicion: edit, confirm, resolve
                    llActions.visibility = View.VISIBLE
                    // Suspicions keep btnResolve in the second row, so both rows are shown.
                    llActions2.visibility = View.VISIBLE
                    btnEdit.visibility = View.VISIBLE
                    btnShare.visibility = View.GONE
                    btnConfirm.visibility = View.VISIBLE
                    btnResolve.visibility = View.VISIBLE

                    btnEdit.setOnClickListener {
                        FireEditDialog.show(activity, fire, sessionManager, permissionLauncher)
                    }

                    btnConfirm.setOnClickListener {
                        // Disabling the button before the request stops a second tap from sending
                        // another confirmation while the first is still running.
                        btnConfirm.isEnabled = false
                        btnConfirm.text = "..."
                        CoroutineScope(Dispatchers.IO).launch {
                            try {
                                // Any return from confirmFire without an exception takes the
                                // success path below.
                                ApiClient.getInstance(sessionManager).confirmFire(fire.id)
                                withContext(Dispatchers.Main) {
                                    // Success switches this card in place to the confirmed title
                                    // and background used at the top of the loop. The other
                                    // buttons, their rows and the captured fire object are left as
                                    // they were.
                                    tvType.text = "POTWIERDZONY POŻAR"
                                    tvType.setTextColor(activity.getColor(R.color.fire_confirmed))
                                    btnConfirm.visibility = View.GONE

                                    val confirmedBg = GradientDrawable()
                                    confirmedBg.cornerRadius = 12f * density
                                    confirmedBg.setColor(Color.parseColor("#1FEF4444"))
                                    confirmedBg.setStroke((2 * density).toInt(), Color.parseColor("#FFEF4444"))
                                    cardRoot.background = confirmedBg

                                    Toast.makeText(activity, "Pożar potwierdzony", Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                withContext(Dispatchers.Main) {
                                    // On failure the button is re-enabled and its label restored,
                                    // so the user can try again.
                                    btnConfirm.isEnabled = true
                                    btnConfirm.text = "Potwierdź pożar"
                                    Toast.makeText(activity, "Błąd potwierdzania", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }

                    // Here resolve stays in llActions2. setupResolveButton handles the
                    // confirmation dialog and hides the card on success.
                    setupResolveButton(activity, btnResolve, card, density, sessionManager, fire.id)
                }
            } else {
                btnEdit.visibility = View.GONE
                btnConfirm.visibility = View.GONE
                btnShare.visibility = View.GONE
                btnResolve.visibility = View.GONE
            }

            container.addView(card)
        }
    }

    /**
     * Wires btnShare to fetch the share targets for this fire, let the user pick one from a list
     * dialog, and send the share request for that target. The button is disabled only while the
     * list loads, not while the share itself is sent.
     */
    private fun setupShareButton(
        activity: Activity,
        btnShare: MaterialButton,
        fire: FireReportDto,
        sessionManager: SessionManager
    ) {
        btnShare.setOnClickListener {
            btnShare.isEnabled = false
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiClient.getInstance(sessionManager).getShareTargets(fire.id)
                    withContext(Dispatchers.Main) {
                        btnShare.isEnabled = true
                        // A dialog on an activity closed meanwhile (left or rotated) would crash.
                        if (activity.isDestroyed) return@withContext
                        // Only this call's response status is checked. A non-successful response
                        // re-enables the button and shows nothing.
                        if (response.isSuccessful) {
                            // A null body counts as an empty list, which shows a toast instead of
                            // an empty dialog.
                            val targets = response.body() ?: emptyList()
                            if (targets.isEmpty()) {
                                Toast.makeText(activity, "Brak koordynatorów z innych RDLP", Toast.LENGTH_SHORT).show()
                                return@withContext
                            }
                            // names is built from targets in the same order, so the index which
                            // from setItems picks the matching target.
                            val names = targets.map { "${it.fullName} — ${it.companyName} (${it.rdlpName})" }
                            AlertDialog.Builder(activity)
                                .setTitle("Udostępnij pożar")
                                .setItems(names.toTypedArray()) { _, which ->
                                    val target = targets[which]
                                    // Tapping an item dismisses the dialog. The share request then
                                    // runs in its own IO coroutine, with only a toast as feedback.
                                    CoroutineScope(Dispatchers.IO).launch {
                                        try {
                                            ApiClient.getInstance(sessionManager).shareFire(fire.id, ShareFireRequest(target.id))
                                            withContext(Dispatchers.Main) {
                                                Toast.makeText(activity, "Udostępniono", Toast.LENGTH_SHORT).show()
                                            }
                                        } catch (_: Exception) {
                                            withContext(Dispatchers.Main) {
                                                Toast.makeText(activity, "Błąd udostępniania", Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    }
                                }
                                .setNegativeButton("Anuluj", null)
                                .show()
                        }
                    }
                } catch (_: Exception) {
                    // Exceptions from fetching the list land here, and the button is re-enabled so
                    // the list can be requested again.
                    withContext(Dispatchers.Main) {
                        btnShare.isEnabled = true
                        Toast.makeText(activity, "Błąd pobierania listy", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Wires btnResolve to ask for confirmation first. Only the positive button sends resolveFire;
     * the negative button or dismissing the dialog does nothing.
     */
    private fun setupResolveButton(
        activity: Activity,
        btnResolve: MaterialButton,
        card: View,
        density: Float,
        sessionManager: SessionManager,
        fireId: Int
    ) {
        btnResolve.setOnClickListener {
            AlertDialog.Builder(activity)
                .setMessage("Czy na pewno chcesz zamknąć to zgłoszenie?")
                .setPositiveButton("Tak") { _, _ ->
                    btnResolve.isEnabled = false
                    // The failure branch restores the fixed text "Zamknij", not the label the
                    // button had from the layout.
                    btnResolve.text = "..."
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            ApiClient.getInstance(sessionManager).resolveFire(fireId)
                            withContext(Dispatchers.Main) {
                                // The card is hidden rather than removed, so it stays a child of
                                // the container until the next render clears it.
                                card.visibility = View.GONE
                                Toast.makeText(activity, "Pożar rozwiązany", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main) {
                                btnResolve.isEnabled = true
                                btnResolve.text = "Zamknij"
                                Toast.makeText(activity, "Błąd zamykania", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
                .setNegativeButton("Nie", null)
                .show()
        }
    }

    /**
     * Draws reports shared with the user. Every card gets the confirmed styling and title whatever
     * its type, and only the map buttons get listeners.
     */
    fun renderSharedFires(
        activity: Activity,
        container: LinearLayout,
        header: TextView,
        fires: List<FireReportDto>
    ) {
        container.removeAllViews()
        if (fires.isEmpty()) {
            header.visibility = View.GONE
            return
        }
        header.visibility = View.VISIBLE

        val density = activity.resources.displayMetrics.density

        for (fire in fires) {
            val card = LayoutInflater.from(activity).inflate(R.layout.item_fire_card, container, false)
            val cardRoot = card.findViewById<LinearLayout>(R.id.llFireCardRoot)
            val tvType = card.findViewById<TextView>(R.id.tvFireType)
            val tvUser = card.findViewById<TextView>(R.id.tvFireUser)
            val tvLocation = card.findViewById<TextView>(R.id.tvFireLocation)
            val tvTime = card.findViewById<TextView>(R.id.tvFireTime)
            val btnMap = card.findViewById<MaterialButton>(R.id.btnShowOnMap)
            val btnBdl = card.findViewById<MaterialButton>(R.id.btnBdl)

            val bg = GradientDrawable()
            bg.cornerRadius = 12f * density
            bg.setColor(Color.parseColor("#1FEF4444"))
            bg.setStroke((2 * density).toInt(), Color.parseColor("#FFEF4444"))
            cardRoot.background = bg

            tvType.text = "POTWIERDZONY POŻAR"
            tvType.setTextColor(activity.getColor(R.color.fire_confirmed))
            // A null sharedBy leaves nothing after the label.
            tvUser.text = "${fire.user} — ${fire.company}, ${fire.function}\nUdostępnił: ${fire.sharedBy ?: ""}"

            val loc = StringBuilder()
            if (fire.lesnictwo.isNotEmpty()) loc.append("Leśnictwo: ${fire.lesnictwo}")
            if (fire.adresLesny.isNotEmpty()) {
                if (loc.isNotEmpty()) loc.append("   ")
                loc.append("Adres: ${fire.adresLesny}")
            }
            // Coordinates follow the same joining rule as in renderFires: they start a new line
            // only when a district or address came before them.
            if (fire.latitude != null && fire.longitude != null) {
                if (loc.isNotEmpty()) loc.append("\n")
                loc.append("WGS84: ${"%.6f".format(Locale.US, fire.latitude)}, ${"%.6f".format(Locale.US, fire.longitude)}")
            }
            tvLocation.text = loc.toString()

            tvTime.text = DateUtils.formatDateTime(fire.createdAt)

            // As in renderFires, the map buttons are shown only when both coordinates exist.
            if (fire.latitude != null && fire.longitude != null) {
                btnMap.visibility = View.VISIBLE
                btnMap.setOnClickListener {
                    val gmmIntentUri = Uri.parse("geo:${fire.latitude},${fire.longitude}?q=${fire.latitude},${fire.longitude}")
                    activity.startActivity(Intent(Intent.ACTION_VIEW, gmmIntentUri))
                }

                btnBdl.visibility = View.VISIBLE
                btnBdl.setOnClickListener {
                    val bdlUrl = "https://www.bdl.lasy.gov.pl/portal/mapy?location=${fire.longitude},${fire.latitude}"
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bdlUrl)))
                }
            }

            // Shared fires are read-only: hide all action buttons
            card.findViewById<MaterialButton>(R.id.btnEdit).visibility = View.GONE
            card.findViewById<MaterialButton>(R.id.btnShare).visibility = View.GONE
            card.findViewById<MaterialButton>(R.id.btnConfirm).visibility = View.GONE
            card.findViewById<MaterialButton>(R.id.btnResolve).visibility = View.GONE
            // Hiding both rows, not just their buttons, takes them out of the layout entirely.
            card.findViewById<LinearLayout>(R.id.llFireActions).visibility = View.GONE
            card.findViewById<LinearLayout>(R.id.llFireActions2).visibility = View.GONE

            container.addView(card)
        }
    }
}
