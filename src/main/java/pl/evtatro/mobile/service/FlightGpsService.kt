package pl.evtatro.mobile.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.evtatro.mobile.PADApp
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.model.GpsPointRequest
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.ui.main.MainActivity

/**
 * Foreground service started by PilociFragment for the length of a flight. Every GPS fix is
 * sent as a flight trail point; the service stops itself once the server reports that the
 * flight has ended (for example ended by an admin).
 */
class FlightGpsService : Service() {

    companion object {
        private const val NOTIFICATION_ID = 1003
        private const val DEFAULT_INTERVAL_SEC = 120
    }

    private lateinit var sessionManager: SessionManager
    private lateinit var fusedClient: FusedLocationProviderClient
    // SupervisorJob keeps one failed send from cancelling the others. onDestroy cancels the scope.
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            val loc = result.lastLocation ?: return
            val point = GpsPointRequest(
                loc.latitude, loc.longitude, if (loc.hasAccuracy()) loc.accuracy else null
            )
            scope.launch {
                try {
                    ApiClient.getInstance(sessionManager).sendFlightGps(point)
                } catch (_: Exception) {}
                // Checked even when the send failed: the server may refuse points after the end.
                try {
                    val resp = ApiClient.getInstance(sessionManager).getMyFlightStatus()
                    if (resp.isSuccessful && resp.body()?.isOnFlight == false) {
                        withContext(Dispatchers.Main) { stopSelf() }
                    }
                } catch (_: Exception) {}
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        sessionManager = SessionManager(this)
        fusedClient = LocationServices.getFusedLocationProviderClient(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIFICATION_ID, createNotification())
        }
        // A restart by the system after START_STICKY has a null intent, which gives the default.
        val intervalSec = intent?.getIntExtra("flight_gps_interval", DEFAULT_INTERVAL_SEC) ?: DEFAULT_INTERVAL_SEC
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, intervalSec * 1000L).build()
        try {
            // A repeated start replaces the earlier request, since the callback is the same.
            fusedClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        } catch (_: SecurityException) {
            // Location permission was revoked; nothing can be tracked.
            stopSelf()
        }
        return START_STICKY
    }

    private fun createNotification(): Notification {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, PADApp.CHANNEL_FLIGHT)
            .setContentTitle("PAD")
            .setContentText("Lot — śledzenie GPS aktywne")
            .setSmallIcon(R.drawable.ic_patrol)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        fusedClient.removeLocationUpdates(locationCallback)
        scope.cancel()
        super.onDestroy()
    }
}
