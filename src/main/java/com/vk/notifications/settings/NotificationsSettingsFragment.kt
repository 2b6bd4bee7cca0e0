/*
 * Builds a two-kind settings list. The first kind is a row asking the user to turn notifications
 * on in the system, shown only while they are off there. The second kind is a row showing how many
 * communities send notifications, which opens the manage screen. The count starts from a one-item
 * source request that only reads its total, and then follows CommunitiesCountChangedEvent deltas
 * posted on RxBus. Both subscriptions belong to the current view and are dropped with it. The
 * adapter reads the system switch on every call, so a notify is enough to add or remove the row.
 */
package com.vk.notifications.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.api.notifications.NotificationsGetGroupSources
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.setBackNavigation
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator
import common.rx.bus.RxBus
import io.reactivex.disposables.CompositeDisposable

/**
 * Notification settings: the row that sends the user to the system settings while the app's
 * notifications are off there, and the row of communities the user gets notifications from.
 */
class NotificationsSettingsFragment : BaseFragment() {

    /**
     * delta is added to the shown count, so unsubscribing from one community is posted as -1.
     */
    class CommunitiesCountChangedEvent(val delta: Int)

    /**
     * Holds the per-view subscriptions; it is cleared, not disposed, so the next view can add to
     * it again.
     */
    private val disposables = CompositeDisposable()
    /**
     * Shows zero until the source request answers or a delta arrives.
     */
    private var communitiesCount = 0
    private val adapter = SettingsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.list_with_toolbar_fragment, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.notifications_settings)
        toolbar.setBackNavigation(this) { finish() }
        val list = view.findViewById<RecyclerPaginatedView>(R.id.rpb_list)
        list.recyclerView.layoutManager = LinearLayoutManager(context)
        list.setAdapter(adapter)
        list.showList()
        // Asks for a single source only, because just the total is needed.
        disposables.add(NotificationsGetGroupSources(0, 1).toObservable().subscribe({
            communitiesCount = it.total
            adapter.notifyDataSetChanged()
        }, { }))
        disposables.add(RxBus.instance.events.ofType(CommunitiesCountChangedEvent::class.java).subscribe {
            communitiesCount += it.delta
            adapter.notifyDataSetChanged()
        })
        return view
    }

    override fun onResume() {
        super.onResume()
        // The system setting may have changed while the user was away, so the rows are rebuilt and
        // showsEnableRow is read again.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    inner class SettingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Read afresh on every call instead of cached, so it always matches the current system
         * switch.
         */
        private fun showsEnableRow() = !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()

        override fun getItemCount() = if (showsEnableRow()) 2 else 1

        /**
         * With notifications off there are two rows, the enable row at 0 and communities at 1;
         * with them on, communities is the only row, at 0.
         */
        override fun getItemViewType(position: Int) = if (position == 0 && showsEnableRow()) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 0) {
                EnableSystemNotificationHolder(parent)
            } else {
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}.apply {
                    // The click is set once at creation, since this holder only ever shows the
                    // communities row.
                    itemView.setOnClickListener { CommunitiesManageNotificationsFragment.CommunitiesNavigator().go(parent.context) }
                }
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The enable row needs no binding here.
            if (holder is EnableSystemNotificationHolder) return
            holder.itemView.findViewById<TextView>(android.R.id.text1).setText(R.string.notifications_management)
            // communitiesCount serves both as the plural quantity and as the number put into the
            // text, so 3 picks the form for three and shows 3.
            holder.itemView.findViewById<TextView>(android.R.id.text2).text =
                resources.getQuantityString(R.plurals.communities_count, communitiesCount, communitiesCount)
        }
    }

    class SettingsNavigator : Navigator(NotificationsSettingsFragment::class.java)
}
