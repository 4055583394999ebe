// Stand-in for the Play services location API; the work is done through
// android.location.LocationManager.
package com.google.android.gms.location

class LocationRequest private constructor(val priority: Int, val intervalMillis: Long) {

    class Builder(private val priority: Int, private val intervalMillis: Long) {
        fun build(): LocationRequest = LocationRequest(priority, intervalMillis)
    }
}
