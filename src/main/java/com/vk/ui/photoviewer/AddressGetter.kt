/*
 * Formats a geocoder Address for the photo viewer, preferring its address lines over its separate
 * parts.
 */
package com.vk.ui.photoviewer

import android.location.Address

/** A one-line readable form of a geocoder address, or null when it has nothing to show. */
object AddressGetter {
    fun formatAddress(address: Address): String? {
        // maxAddressLineIndex is -1 when there are no lines, which makes the range empty; null and
        // blank lines are dropped.
        val lines = (0..address.maxAddressLineIndex).mapNotNull { address.getAddressLine(it) }.filter { it.isNotBlank() }
        if (lines.isNotEmpty()) return lines.joinToString(", ")
        // The fallback is street, city and country, e.g. "Main St, Paris, France"; if all are
        // missing, the empty join becomes null.
        return listOfNotNull(address.thoroughfare, address.locality, address.countryName)
            .filter { it.isNotBlank() }.joinToString(", ").ifEmpty { null }
    }
}
