/*
 * Hosts the notifications list and passes its lifecycle calls to a NotificationsPresenter. Once
 * the view exists, the fragment asks the presenter to set up paging, and createPagination joins
 * the data set, the adapter and the paginated list. Row updates go straight to the data set, which
 * tells the adapter. The companion's helpers post bus events that other screens use to ask for a
 * reload or to drop stale data.
 */
package com.vk.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalsaza.lite.R
import com.vk.core.fragments.BaseFragment
import com.vk.dto.notifications.NotificationItem
import com.vk.extensions.setBackNavigation
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.bindTo
import com.vk.navigation.Navigator
import common.rx.bus.RxBus

/**
 * The notifications tab: the server's notifications, newest first, with the unread ones above a
 * divider. Its NotificationsPresenter loads them and marks them read when the tab is left. Other
 * screens tell it through the hooks below to load its list again.
 */
class NotificationsFragment : BaseFragment(), NotificationsContractView, NotificationsContainer {

    /**
     * Posted on RxBus to ask the list to load again; both companion helpers that post it pass
     * false.
     */
    class NotificationsReloadEvent(private val hasNewItems: Boolean) {
        fun hasNewItems() = hasNewItems
    }

    class NotificationsNavigator : Navigator(NotificationsFragment::class.java)

    private var presenter: NotificationsPresenter? = null
    private var listView: RecyclerPaginatedView? = null
    private var dataSet: NotificationsDataSet? = null
    private var adapter: NotificationsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made here rather than with the view, so one presenter lives through every view this
        // fragment creates.
        presenter = NotificationsPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_notifications, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.notifications)
            setBackNavigation(this@NotificationsFragment) { finish() }
        }
        listView = view.findViewById<RecyclerPaginatedView>(R.id.rpb_list).apply {
            // The list needs a layout manager before paging attaches the adapter and starts
            // drawing rows.
            recyclerView.layoutManager = LinearLayoutManager(context)
        }
        // listView must already be set here, because createPagination returns null without it.
        presenter?.setupPagination()
    }

    override fun createPagination(dataSet: NotificationsDataSet, builder: PaginationHelper.Builder): PaginationHelper? {
        val list = listView ?: return null
        // Kept so that updateItem and replaceItem reach the same data set the adapter shows; until
        // this runs, both do nothing.
        this.dataSet = dataSet
        adapter = NotificationsAdapter(dataSet, this).also { list.setAdapter(it) }
        builder.setDataInfoProvider(object : PaginationHelper.DataInfoProvider {
            // The list counts as empty exactly when the data set has no rows.
            override fun isEmpty() = dataSet.size() == 0
        })
        return builder.bindTo(list)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onPause() {
        presenter?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        presenter?.onDestroyView()
        // Dropped so that later calls cannot reach a destroyed view: isAtTop then reports true and
        // scrollToTop does nothing.
        listView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    override fun isShownToUser() = isAdded && !isHidden

    /**
     * canScrollVertically(-1) is false when the list cannot move up, that is, when its first row
     * is at the top; having no list counts as being at the top too.
     */
    override fun isAtTop() = listView?.recyclerView?.canScrollVertically(-1) != true

    override fun scrollToTop() {
        listView?.recyclerView?.scrollToPosition(0)
    }

    override fun onScreenShown() {
    }

    override fun onPaymentResult(item: NotificationItem, isZeroEventCode: Boolean) {
        // A zero event code marks the transfer accepted with the check icon; any other code marks
        // it declined with the clear icon.
        item.setStatus(
            if (isZeroEventCode) NotificationItem.Status(R.drawable.ic_outline_check_16, R.string.notifications_transfer_accepted)
            else NotificationItem.Status(R.drawable.ic_outline_clear_16, R.string.notifications_transfer_declined)
        )
    }

    override fun updateUnread(lastSeenTime: Int, count: Int) {
        // Only the count is passed to the adapter.
        adapter?.setUnreadCount(count)
    }

    override fun updateItem(item: NotificationItem) {
        // Both row hooks do nothing before createPagination has stored a data set.
        dataSet?.updateItem(item)
    }

    override fun replaceItem(response: NotificationItem?, item: NotificationItem) {
        dataSet?.replaceItem(response, item)
    }

    companion object {
        @JvmStatic
        fun refresh() = RxBus.instance.post(NotificationsReloadEvent(false))

        /**
         * Posts the same event as refresh.
         */
        @JvmStatic
        fun requestReload() = RxBus.instance.post(NotificationsReloadEvent(false))

        /** The notification sources changed, so the list is reloaded when shown, else dropped. */
        @JvmStatic
        fun notifyGroupsChanged() = RxBus.instance.post(NotificationsInvalidateEvent)
    }
}
