/*
 * Builds the super-app list in code. Menu entries come from a menu resource, and the balance
 * widget, once loaded, is inserted at position 0 and then kept current by the update subscriber.
 * The list and its adapter both read the shared items list, and the update path relies on the
 * widget sitting at index 0. onDestroyView stops the subscriber and disposes the load, so neither
 * of them touches the list afterwards.
 */
package com.vk.superapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.dalsaza.lite.ViewUtils
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.pay.PayGetBalance
import com.vk.common.recycler.RecyclerItem
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.menu.widgets.SuperAppWidgetVkPay
import com.vk.menu.MenuCache
import com.vk.navigation.Navigator
import com.vk.profile.ui.BaseProfileFragment
import com.vk.superapp.holders.SuperAppClickListener
import com.vk.superapp.holders.SuperAppMenuHolder
import com.vk.superapp.items.SuperAppMenuItem
import com.vk.superapp.items.SuperAppWidgetVkPayItem
import com.vk.superapp.utils.VkPayWidgetUpdateSubscriber
import io.reactivex.disposables.Disposable

/** The super-app menu: the Pay balance widget, kept live, over the app's entries with their counters. */
class SuperAppFragment : FragmentImpl() {
    class SuperAppNavigator : Navigator(SuperAppFragment::class.java)

    private val items = ArrayList<RecyclerItem>()
    private val subscriber = VkPayWidgetUpdateSubscriber()
    private var load: Disposable? = null
    private lateinit var list: RecyclerView

    /**
     * Only the profile entry reacts, by opening the current account's profile; other ids are
     * ignored.
     */
    private val click = SuperAppClickListener { _, _, itemId ->
        if (itemId == R.id.menu_profile) BaseProfileFragment.Builder(VKAccountManager.getCurrent().uid).go(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        // The PopupMenu is used only for its Menu object, to inflate the resource into; it is
        // never shown.
        val menu: Menu = PopupMenu(inflater.context, list).menu
        requireActivity().menuInflater.inflate(R.menu.super_app_menu, menu)
        // Each entry gets a null tag.
        for (i in 0 until menu.size()) items.add(SuperAppMenuItem(menu.getItem(i), null))
        list.adapter = Adapter()
        load = PayGetBalance().toUiObservable().subscribe({ widget ->
            MenuCache.putMenu(MenuCache.Menu(listOf(widget)))
            // Inserted in front, so the menu entries shift down by one and index 0 holds the
            // widget from here on.
            items.add(0, SuperAppWidgetVkPayItem(widget))
            list.adapter!!.notifyDataSetChanged()
            // Started only after the insert, so each update can replace items[0]; updates are
            // posted to the UI thread before they touch items and the adapter.
            subscriber.start(listOf(widget)) { item ->
                ViewUtils.runOnUiThread(Runnable {
                    items[0] = item
                    list.adapter?.notifyItemChanged(0)
                })
            }
        }, { com.vk.log.L.warn(it) })
        return list
    }

    override fun onDestroyView() {
        subscriber.stop()
        // A load that is still pending is cancelled, so its callback never touches a destroyed
        // view.
        load?.dispose()
        super.onDestroyView()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        /**
         * Type 1 is the balance widget and 0 is any menu entry; onCreateViewHolder builds its
         * views by these numbers.
         */
        override fun getItemViewType(position: Int) = if (items[position] is SuperAppWidgetVkPayItem) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == 1) {
            // The widget row is a plain padded TextView that onBindViewHolder fills in.
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(24, 24, 24, 24) }) {}
        } else {
            SuperAppMenuHolder(LayoutInflater.from(parent.context).inflate(R.layout.super_app_menu_item, parent, false), click)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // The holder type decides the cast; it matches the item because both follow
            // getItemViewType.
            if (holder is SuperAppMenuHolder) {
                holder.bindItem(item as SuperAppMenuItem)
            } else {
                val widget: SuperAppWidgetVkPay = (item as SuperAppWidgetVkPayItem).widget
                (holder.itemView as TextView).text = getString(R.string.super_app_balance, widget.getBalance().toString(), widget.getCurrency())
            }
        }
    }
}
