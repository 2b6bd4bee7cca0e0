/*
 * Adapts a Kotlin function to OnMapReadyCallback, so getMapAsync callers can pass a lambda that
 * receives the ready GoogleMap.
 */
package com.vk.profile.ui

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

/**
 * Передаёт готовую карту в переданную функцию
 */
internal class FunctionMapCallback(private val callback: (GoogleMap) -> Unit) : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap) = callback(map)
}
