// Stand-in for the Play services location API; the work is done through
// android.location.LocationManager.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context)

    @JvmStatic
    fun getSettingsClient(context: Context): SettingsClient = SettingsClient(context)
}
