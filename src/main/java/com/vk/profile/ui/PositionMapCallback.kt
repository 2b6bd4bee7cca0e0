/*
 * When the map is ready, this records the new position in the wrapper at once. The camera move is
 * queued through another ready callback, so it runs after setPosition.
 */
package com.vk.profile.ui

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng

internal class PositionMapCallback(private val wrapper: StaticMapWrapper, private val position: LatLng) : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap) {
        wrapper.runWhenMapReady(PositionCameraCallback(map, wrapper, position))
        wrapper.setPosition(position)
    }
}
