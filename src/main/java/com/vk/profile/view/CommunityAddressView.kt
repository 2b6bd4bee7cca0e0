/*
 * Lets an address presenter drive a screen without knowing its class. The presenter gets the
 * context and paginated list through this interface and pushes addresses, progress, location
 * changes and errors back through it.
 */
package com.vk.profile.view

import android.content.Context
import android.location.Location
import com.vk.dto.profile.Address
import com.vk.dto.profile.PlainAddress
import com.vk.lists.RecyclerPaginatedView

/** What shows a community's addresses to the address presenter. */
interface CommunityAddressView {
    val ctx: Context
    fun getPaginatedView(): RecyclerPaginatedView
    fun showAddress(address: Address)
    fun onAddressLoadError()
    fun showAddresses(addresses: List<Address>, fromCache: Boolean)
    fun setPlainAddresses(addresses: List<PlainAddress>)
    fun showProgress(show: Boolean)
    fun onLocationUpdated(location: Location?)
    fun showError(error: Throwable)
}
