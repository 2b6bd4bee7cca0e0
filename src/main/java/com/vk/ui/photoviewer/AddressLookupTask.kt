/*
 * Performs a blocking Geocoder lookup of the photo's latitude and longitude and reduces it to one
 * display string.
 */
package com.vk.ui.photoviewer

import android.content.Context
import android.location.Address
import android.location.Geocoder
import com.vk.dto.photo.Photo
import java.util.concurrent.Callable

// Resolves the photo's coordinates to a readable address, or returns the fallback text.
class AddressLookupTask(private val context: Context, private val photo: Photo, private val fallback: String) : Callable<String> {
    override fun call(): String {
        val geocoder = Geocoder(context.applicationContext)
        // At most one match is requested; any exception from the lookup propagates to the caller.
        val results = geocoder.getFromLocation(photo.latitude, photo.longitude, 1)
        return if (!results.isNullOrEmpty()) {
            val address: Address? = results[0]
            if (address != null) {
                // A null from formatAddress also yields the fallback.
                AddressGetter.formatAddress(address) ?: fallback
            } else {
                fallback
            }
        } else {
            fallback
        }
    }
}
