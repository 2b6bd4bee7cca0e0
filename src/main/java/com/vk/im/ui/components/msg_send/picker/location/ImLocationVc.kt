/*
 * Holds the callback interface through which the location list reports taps on places or
 * coordinates, scrolling and touches, and asks its host whether search and the header are on.
 */
package com.vk.im.ui.components.msg_send.picker.location

import com.vk.dto.geo.GeoLocation

object ImLocationVc {
    /** What the location list tells its host. */
    interface Callback {
        fun isSearchActive(): Boolean
        fun isHeaderVisible(): Boolean
        fun onSearchRequested()
        fun onLocationSelected(location: GeoLocation)
        fun onSpecialLocationSelected(location: GeoLocation)
        fun onListDragStarted()
        fun onListScrolled()
        fun onTouchStarted()
        fun onTouchEnded()
        fun onCoordinatesPicked(latitude: Double, longitude: Double)
    }
}
