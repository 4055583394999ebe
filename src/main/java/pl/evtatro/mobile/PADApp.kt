/*
 * Sets up process-wide state once when the app starts. osmdroid gets the package name as its HTTP
 * user agent, and three notification channels are registered, for patrol GPS, alerts and flight
 * GPS. The channel ids are public constants, and notifications must use them to land in these
 * channels.
 */
package pl.evtatro.mobile

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager

import org.osmdroid.config.Configuration

class PADApp : Application() {
    companion object {
        const val CHANNEL_PATROL = "patrol_gps"
        const val CHANNEL_ALERTS = "alerts"
        const val CHANNEL_FLIGHT = "flight_gps"
    }

    override fun onCreate() {
        super.onCreate()

        // OSMDroid config
        Configuration.getInstance().apply {
            // osmdroid sends this value as the User-Agent on map tile downloads, so tile servers
            // see the package name.
            userAgentValue = packageName
        }

        // Notification channels
        val nm = getSystemService(NotificationManager::class.java)

        // All three channels use low importance and no badge. Android keeps a channel's importance
        // once it is created, so changing it here does not affect installs where the id already
        // exists.
        nm.createNotificationChannel(NotificationChannel(
            CHANNEL_PATROL,
            "Patrol GPS",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Śledzenie GPS podczas patrolu"
            setShowBadge(false)
        })

        nm.createNotificationChannel(NotificationChannel(
            CHANNEL_ALERTS,
            "Powiadomienia",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Powiadomienia o nowych wiadomościach i pożarach"
            setShowBadge(false)
        })

        nm.createNotificationChannel(NotificationChannel(
            CHANNEL_FLIGHT,
            "Lot GPS",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Śledzenie GPS podczas lotu"
            setShowBadge(false)
        })
    }
}
