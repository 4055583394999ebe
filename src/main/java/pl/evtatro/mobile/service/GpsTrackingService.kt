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
import pl.evtatro.mobile.R
import pl.evtatro.mobile.data.api.ApiClient
import pl.evtatro.mobile.data.api.ApiService
import pl.evtatro.mobile.data.model.GpsPointRequest
import pl.evtatro.mobile.data.prefs.SessionManager
import pl.evtatro.mobile.ui.main.MainActivity

/**
 * A foreground service that sends every GPS fix to the server while a patrol or a flight lasts.
 * The interval in seconds comes from the start intent's extra [intervalExtra].
 */
abstract class GpsTrackingService(
    private val notificationId: Int,
    private val channelId: String,
    private val notificationText: String,
    private val intervalExtra: String,
) : Service() {

    companion object {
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
                    send(ApiClient.getInstance(sessionManager), point)
                } catch (_: Exception) {}
                afterSend(ApiClient.getInstance(sessionManager))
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
            startForeground(notificationId, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(notificationId, createNotification())
        }
        // A restart by the system after START_STICKY has a null intent, which gives the default.
        val intervalSec = intent?.getIntExtra(intervalExtra, DEFAULT_INTERVAL_SEC) ?: DEFAULT_INTERVAL_SEC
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

        return NotificationCompat.Builder(this, channelId)
            .setContentTitle("PAD")
            .setContentText(notificationText)
            .setSmallIcon(R.drawable.ic_patrol)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
    }

    /** Sends one point to the server. */
    protected abstract suspend fun send(api: ApiService, point: GpsPointRequest)

    /** Runs after each send, failed or not. */
    protected open suspend fun afterSend(api: ApiService) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        fusedClient.removeLocationUpdates(locationCallback)
        scope.cancel()
        super.onDestroy()
    }
}
