package com.vk.profile.ui.community

import android.content.Context
import android.location.Location
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.dto.profile.Address
import com.vk.dto.profile.PlainAddress
import com.vk.lists.RecyclerPaginatedView
import com.vk.profile.adapter.items.textRow
import com.vk.profile.presenter.f.CommunityAddressPresenter
import com.vk.profile.ui.StaticMapWrapper
import com.vk.profile.view.CommunityAddressView

/**
 * A community's addresses on its page, nearest the device first, under a map of the nearest;
 * a tap on one shows it in full.
 */
class CommunityAddressesView(context: Context, groupId: Int) : LinearLayout(context), CommunityAddressView {
    val presenter = CommunityAddressPresenter(-groupId, this)
    private val list = RecyclerPaginatedView(context)
    private val mapContainer = FrameLayout(context)
    private var map: StaticMapWrapper? = null
    private val addresses = ArrayList<Address>()
    var location: Location? = null
        private set

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = addresses.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(textRow(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val address = addresses[position]
            (holder.itemView as TextView).text = if (address.distance >= 0) {
                context.getString(R.string.community_address_distance, address.title, address.address, address.distance)
            } else context.getString(R.string.community_address, address.title, address.address)
            holder.itemView.setOnClickListener { presenter.loadAddress(PlainAddress(address.id)) }
        }
    }

    init {
        orientation = VERTICAL
        addView(textRow(context, 13f).apply { setText(R.string.community_addresses) })
        addView(mapContainer, LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(120)))
        list.recyclerView.layoutManager = LinearLayoutManager(context)
        list.setAdapter(adapter)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(240)))
    }

    /** Loads the addresses for the device's last location (asked for when the app may read it). */
    fun load() {
        presenter.initRepository()
        presenter.requestLocation()
    }

    override val ctx: Context get() = context

    override fun getPaginatedView() = list

    override fun showAddress(address: Address) {
        AlertDialog.Builder(context).setTitle(address.title).setMessage(address.address)
            .setPositiveButton(R.string.done, null).show()
    }

    override fun onAddressLoadError() = ToastUtils.showToast(R.string.vk_common_network_error)

    override fun showAddresses(addresses: List<Address>, fromCache: Boolean) {
        if (this.addresses.isNotEmpty() && addresses.firstOrNull()?.id == presenter.plainAddresses().firstOrNull()?.id) this.addresses.clear()
        this.addresses.addAll(addresses)
        adapter.notifyDataSetChanged()
        val nearest = this.addresses.firstOrNull() ?: return
        val wrapper = map ?: StaticMapWrapper(context, nearest.latitude, nearest.longitude).also { map = it }
        wrapper.position(nearest.latitude, nearest.longitude)
        wrapper.attachTo(mapContainer)
    }

    override fun setPlainAddresses(addresses: List<PlainAddress>) {}

    override fun showProgress(show: Boolean) {
        if (show) list.showLoading()
    }

    override fun onLocationUpdated(location: Location?) {
        this.location = location
    }

    override fun showError(error: Throwable) = list.showError()

    fun release() = presenter.release()
}
