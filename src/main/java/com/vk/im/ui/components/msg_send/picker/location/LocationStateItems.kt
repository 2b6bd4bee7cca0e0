/*
 * Defines the header row with a fixed id of -2, so the row keeps its identity when the location
 * changes.
 */
package com.vk.im.ui.components.msg_send.picker.location

import com.vk.dto.geo.GeoLocation
import com.vk.im.ui.views.adapter_delegate.ListItem

/** The header: the device's location, or null while it is not known. */
data class LocationStateItems(val location: GeoLocation?) : ListItem {
    override fun getItemId() = -2L
}
