/*
 * Wraps a lookup of the last known location in an Observable, so the lookup runs on subscription,
 * on whatever scheduler the caller picks.
 */
package com.vk.profile.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.vk.core.util.Optional
import io.reactivex.Observable

object AddressesUtils {
    /** The device's newest last known location (GPS or network), none without the location permission. */
    @JvmStatic
    fun getLastKnownLocationOptional(context: Context): Observable<Optional<Location>> = Observable.fromCallable {
        // Only the fine-location permission is checked; without it, no provider is read.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return@fromCallable Optional.empty<Location>()
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Providers without a fix are dropped and the newest time wins: a GPS fix at time 100 and
        // a network fix at 200 give the network one.
        Optional.of(listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
    }
}
