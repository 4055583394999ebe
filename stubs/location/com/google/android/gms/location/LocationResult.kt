// Stand-in for the Play services location API; the work is done through
// android.location.LocationManager.
package com.google.android.gms.location

import android.location.Location

class LocationResult private constructor(private val locations: List<Location>) {

    /** Newest fix, the last in the list. */
    val lastLocation: Location?
        get() = locations.lastOrNull()

    companion object {
        @JvmStatic
        fun create(locations: List<Location>): LocationResult = LocationResult(locations.toList())
    }
}
