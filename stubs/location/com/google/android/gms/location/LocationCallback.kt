// Stand-in for the Play services location API; the work is done through
// android.location.LocationManager.
package com.google.android.gms.location

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}
