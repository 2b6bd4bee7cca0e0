/*
 * Declares the contract of the location list view. A subclass builds and tears down the view. The
 * host then feeds it the device location, the places found, the empty and load-more states and the
 * expansion progress. It also sets the callback that receives the user's actions.
 */
package com.vk.im.ui.components.msg_send.picker.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.geo.GeoLocation

/** The list part of the location picker: the device's location, places and their states. */
abstract class LocationVc {
    var recyclerView: RecyclerView? = null

    abstract fun createView(inflater: LayoutInflater, parent: ViewGroup): View
    abstract fun destroyView()
    abstract fun setExpandProgress(progress: Float)
    abstract fun setCurrentLocation(location: GeoLocation?)
    abstract fun setListener(listener: ImLocationVc.Callback?)
    abstract fun showLocations(locations: List<GeoLocation>, search: Boolean)
    abstract fun showEmptyState(search: Boolean)
    abstract fun setLoadMoreVisible(search: Boolean)
    abstract fun showNotSetLocation()
}
