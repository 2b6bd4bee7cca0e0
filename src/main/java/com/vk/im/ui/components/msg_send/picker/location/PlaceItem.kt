/*
 * Defines a place row whose id is 31 × place id + text hash: place id 5 with a text hash of 100
 * gives 255.
 */
package com.vk.im.ui.components.msg_send.picker.location

import com.vk.dto.geo.GeoLocation
import com.vk.im.ui.views.adapter_delegate.ListItem

/** A place row with the text it shows. */
data class PlaceItem(val location: GeoLocation, val text: String) : ListItem {
    override fun getItemId() = 31L * location.id + text.hashCode()
}
