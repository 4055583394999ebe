// Stand-in for the Play services location API; the work is done through
// android.location.LocationManager.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {

    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /**
     * Newest cached fix of the enabled GPS, network and fused providers, or null when none has
     * one. A missing location permission throws SecurityException here, as the callers expect.
     */
    val lastLocation: Task<Location?>
        get() {
            val newest = listOf(
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER,
                LocationManager.FUSED_PROVIDER,
            )
                .filter { locationManager.isProviderEnabled(it) }
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
            return Tasks.forResult(newest)
        }

    /** GPS provider only. A second call with the same callback replaces the first. */
    fun requestLocationUpdates(
        request: LocationRequest,
        callback: LocationCallback,
        looper: Looper?,
    ): Task<Void?> {
        removeLocationUpdates(callback)
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                callback.onLocationResult(LocationResult.create(listOf(location)))
            }
            // Abstract before API 30, so they are implemented here.
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        }
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, request.intervalMillis, 0f, listener, looper
        )
        listeners[callback] = listener
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
