/*
 * Moves a map's camera to a fixed position at the wrapper's zoom. The GoogleMap passed to invoke
 * is ignored in favour of the one captured at construction.
 */
package com.vk.profile.ui

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

internal class PositionCameraCallback(private val map: GoogleMap, private val wrapper: StaticMapWrapper, private val position: LatLng) : Function1<GoogleMap, Unit> {

    override fun invoke(googleMap: GoogleMap) = Unit.also {
        map.moveCamera(wrapper.createCameraUpdate(position))
    }
}
