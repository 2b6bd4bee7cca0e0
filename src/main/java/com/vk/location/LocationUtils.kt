/*
 * Turns LocationManager into a one-shot Observable. It emits at once the freshest cached fix among
 * the enabled providers, or else asks the first enabled provider for updates and emits the first
 * fix. Subscription and callbacks run on the main thread, and disposal, completion or the timeout
 * removes the listener.
 */
package com.vk.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/** The device's location from its LocationManager. */
object LocationUtils {
    /**
     * The newest last-known location of the enabled providers, else the first fix that arrives
     * within the timeout; an error when there is none or the permission is missing.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getCurrentLocation(context: Context, timeoutMs: Long): Observable<Location> = Observable.create<Location> { emitter ->
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = manager.getProviders(true)
        // Picks the newest by fix time: fixes at 1000 and 5000 ms give the 5000 one.
        val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (last != null) {
            emitter.onNext(last)
            emitter.onComplete()
            return@create
        }
        // Exceptions thrown in this block, including a SecurityException when permission is
        // missing, reach the subscriber as onError.
        val provider = providers.firstOrNull() ?: throw IllegalStateException("no location provider")
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                emitter.onNext(location)
                emitter.onComplete()
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }
        // Set before requesting updates, so a dispose at any point removes the listener.
        emitter.setCancellable { manager.removeUpdates(listener) }
        // With no minimum time or distance, the first fix the provider reports ends the stream.
        manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
    }.subscribeOn(AndroidSchedulers.mainThread()).timeout(timeoutMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())

    @JvmStatic
    fun getCurrentLocation(context: Context, timeoutMs: Int) = getCurrentLocation(context, timeoutMs.toLong())
}
