package com.vk.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.Spannable
import androidx.recyclerview.widget.RecyclerView
import common.rx.bus.RxBus
import com.vk.api.notifications.NotificationsGet
import com.vk.api.notifications.NotificationsMarkAsRead
import com.vk.core.extensions.subscribeSafe
import com.vk.core.util.TimeoutLock
import com.vk.dto.notifications.NotificationsGetResponse
import com.vk.dto.notifications.NotificationsGetResponse.NotificationsResponseItem
import com.vk.lists.PaginationHelper
import com.vk.lists.PreloadCallback
import com.dalsaza.lite.ExpandTextSpan
import com.dalsaza.lite.MenuCountersState
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

class NotificationsPresenter(
    val view: NotificationsContractView
) : NotificationsContract, PaginationHelper.PagedDataProvider<NotificationsGetResponse> {

    private val disposables = CompositeDisposable()
    private val refreshLock = TimeoutLock(100)
    private val analytics = NotificationsAnalytics()
    private val dataSet = NotificationsDataSet()
    private var paginationHelper: PaginationHelper? = null
    private var lastSeenId: Int? = null
    private var lastSeenTime: Int? = null
    private var refreshDeadline: Long? = null
    private var resumed = false
    private var lastCounter = -1

    private val countersReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.vkontakte.android.FRIEND_REQUESTS_CHANGED",
                "com.vkontakte.android.COUNTERS_UPDATED" -> if (!intent.getBooleanExtra("out", false)) {
                    val counter = MenuCountersState.getNotificationsCount()
                    if (counter > 0 && counter != lastCounter) {
                        lastCounter = counter
                        loadNotifications(false)
                    }
                }
            }
        }
    }

    init {
        registerCountersReceiver()
        subscribeToEvents()
        observeDataSetChanges()
    }

    fun setupPagination() {
        paginationHelper =
            view.createPagination(
                dataSet,
                PaginationHelper.createBuilder(this).apply {
                    this.setPreloadCallback(object : PreloadCallback {
                        override fun preload(position: Int) {
                            val item = dataSet.getItemSafe(position)?.notification
                            NotificationView.prefetch(item)
                        }
                    })
                })
    }

    override fun reload(helper: PaginationHelper, isRefresh: Boolean): Observable<NotificationsGetResponse> {
        val lastSeenId = if (view.isShownToUser()) lastSeenId ?: 0 else 0
        val showBadges = view.isShownToUser()
        return buildRequest(
            helper.pageSize,
            from = "0",
            sinceId = lastSeenId,
            showBadges = showBadges
        )
    }

    override fun loadNext(from: String, helper: PaginationHelper): Observable<NotificationsGetResponse> {
        return buildRequest(helper.pageSize, from = from)
    }

    private fun buildRequest(count: Int, from: String? = null,
                             sinceId: Int = 0, showBadges: Boolean = false,
                             lastSeenId: Int? = null): Observable<NotificationsGetResponse> {
        return NotificationsGet(
            from,
            count,
            sinceId,
            showBadges,
            lastSeenId
        ).toObservable().observeOn(AndroidSchedulers.mainThread())
    }

    private fun attachExpandListeners(items: List<NotificationsResponseItem>?): List<NotificationsResponseItem>? {
        items?.forEach { itemResponse ->
            itemResponse.notification?.let { item ->
                val text = NotificationView.buildText(item) ?: return@forEach
                if (text is Spannable) {
                    val spans = text.getSpans(0, text.length, ExpandTextSpan::class.java)
                    if (spans.isNotEmpty()) {
                        spans[0].setOnClickListener {
                            item.expanded = true
                            dataSet.updateItem(item)
                        }
                    }
                }
            }
        }
        return items
    }

    override fun handleResponse(request: Observable<NotificationsGetResponse>, isRefresh: Boolean, helper: PaginationHelper) {
        addDisposable(request.subscribe({ response ->
            if (isRefresh) {
                applyResponse(response)
                refreshDeadline = response.refreshInterval?.let { System.currentTimeMillis() + it.toInt() * 1000L }
                dataSet.setItems(attachExpandListeners(response.items))
                view.scrollToTop()
                if (view.isShownToUser()) {
                    MenuCountersState.setNotificationsCount(0)
                }
                resetAnalytics()
            } else {
                dataSet.appendItems(attachExpandListeners(response.items))
            }
            helper.setNextFrom(response.nextFrom)
        }, {}))
    }

    override fun trackAnalytics(analyticsJson: String?) {
        analytics.track(analyticsJson)
    }

    override fun onDestroy() {
        disposables.dispose()
        disposables.clear()
        try {
            view.getContext()?.unregisterReceiver(countersReceiver)
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        paginationHelper?.release()
        paginationHelper = null
    }

    override fun onPause() {
        resumed = false
        if (view.isShownToUser()) {
            markAsRead()
        }
        resetAnalytics()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (view.isShownToUser()) {
            view.onScreenShown()
            val forcedRefresh = refreshDeadline?.let { System.currentTimeMillis() >= it } ?: false
            if (forcedRefresh) {
                paginationHelper?.reload()
            } else {
                loadNotifications(true)
            }
        }
        resumed = true
    }

    private fun loadNotifications(silent: Boolean) {
        if (refreshLock.isLocked()) {
            return
        }
        val lastSeenId = lastSeenId
        val request = if (dataSet.size() > 0 && lastSeenId != null) {
            paginationHelper?.wrapRequest(buildRequest(100, showBadges = silent, lastSeenId = lastSeenId), true)
        } else {
            paginationHelper?.reload()
            null
        }
        request?.let { loadRequest ->
            addDisposable(loadRequest.subscribe({ response ->
                applyResponse(response)
                if (response.items.isNotEmpty()) {
                    dataSet.prependItems(attachExpandListeners(response.items))
                    if (view.isResumed() && view.isShownToUser()) {
                        if (view.isAtTop()) {
                            view.scrollToTop()
                        }
                    } else {
                        view.scrollToTop()
                    }
                }
                if (silent)
                    MenuCountersState.setNotificationsCount(0)

            }, {}))
        }
    }

    private fun applyResponse(response: NotificationsGetResponse) {
        response.notificationsCount?.let { count ->
            MenuCountersState.setNotificationsCount(count.toInt())
        }
        response.friendRequestsCount?.let { count ->
            MenuCountersState.setFriendRequestsCount(count.toInt())
        }
        lastSeenId = response.lastSeenId
        lastSeenTime = response.lastSeenTime
    }

    private fun registerCountersReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.vkontakte.android.COUNTERS_UPDATED")
        filter.addAction("com.vkontakte.android.FRIEND_REQUESTS_CHANGED")
        view.getContext()?.registerReceiver(countersReceiver, filter, "com.dalsaza.lite.permission.ACCESS_DATA", null)
    }

    private fun observeDataSetChanges() {
        dataSet.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                updateUnreadPosition()
            }

            override fun onItemRangeChanged(position: Int, count: Int) {
                onChanged()
            }

            override fun onItemRangeInserted(position: Int, count: Int) {
                onChanged()
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                onChanged()
            }

            override fun onItemRangeRemoved(position: Int, count: Int) {
                onChanged()
            }
        })
    }

    private fun subscribeToEvents() {

        val rxBus = RxBus.instance
        val eventBusObservable = rxBus
            .events
        val filtered = eventBusObservable
            .filter { it is PaymentNotificationEvent }

        addDisposable(filtered.subscribeSafe { o ->
            val event = o as PaymentNotificationEvent

            val notItem = dataSet.findFirst { itemResponse ->
                itemResponse.notification?.transferId == event.transferId
            }
            notItem?.let { itemResponse ->
                val notification = itemResponse.notification ?: return@let
                view.onPaymentResult(notification, event.isZeroEventCode)
                dataSet.updateItem(notification)
            }
        })


        addDisposable(
            RxBus.instance.events
                .filter { it is NotificationsFragment.NotificationsReloadEvent }
                .subscribeSafe { o ->
                    val event = o as? NotificationsFragment.NotificationsReloadEvent
                    var refresh = event != null && event.hasNewItems()
                    if (refresh) {
                        refreshDeadline = null
                    }
                    if (resumed) {
                        if (refresh && !view.isAtTop()) {
                            lastSeenId = lastSeenId?.plus(1)
                            loadNotifications(false)
                        } else {
                            paginationHelper?.reload()
                        }
                    }
                })
        addDisposable(
            RxBus.instance.events
                .filter { it is NotificationsPreloadEvent }
                .subscribeSafe {
                    loadNotifications(false)
                }
        )
        addDisposable(RxBus.instance.events
            .filter { it is NotificationsInvalidateEvent }
            .subscribeSafe {
                if (view.isShownToUser()) {
                    paginationHelper?.reload()
                } else {
                    dataSet.clear()
                }
            })
    }

    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    private fun markAsRead() {
        val lastSeenId = lastSeenId ?: 0
        if (lastSeenId > 0) {
            NotificationsMarkAsRead(lastSeenId).toObservable()
                .subscribe({
                    view.updateUnread(Int.MAX_VALUE, 0)
                    MenuCountersState.setNotificationsCount(0)
                }, {

                })
        }
    }

    private fun resetAnalytics() {
        analytics.reset()
    }

    // Counts the leading items that are newer than the last seen time
    private fun updateUnreadPosition() {
        val lastSeenTime = lastSeenTime
        if (lastSeenTime == null) {
            view.updateUnread(Int.MAX_VALUE, 0)
            return
        }
        var count = 0
        for (entry in dataSet.list) {
            val item = entry?.notification ?: continue
            if (item.time > lastSeenTime) {
                count++
            } else {
                break
            }
        }
        view.updateUnread(lastSeenTime, count)
    }

    class PaymentNotificationEvent private constructor(val transferId: Int,
                                                       private val eventCode: Int
    ) {
        val isZeroEventCode get() = eventCode == 0

        override fun toString(): String = "PaymentNotificationEvent(transferId=$transferId, eventCode=$eventCode)"

        companion object Factory {
            fun createTransferEvent(transferId: Int) = PaymentNotificationEvent(transferId, 0)
            fun createEventCodeOne(transferId: Int) = PaymentNotificationEvent(transferId, 1)
        }
    }
}
