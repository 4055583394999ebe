// Stand-in for the Play services location API; the work is done through
// android.location.LocationManager.
package com.google.android.gms.location

/** SettingsClient checks only the GPS provider, so nothing given to the builder is kept. */
class LocationSettingsRequest private constructor() {

    class Builder {
        fun addLocationRequest(request: LocationRequest): Builder = this
        fun setAlwaysShow(show: Boolean): Builder = this
        fun build(): LocationSettingsRequest = LocationSettingsRequest()
    }
}
