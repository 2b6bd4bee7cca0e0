/*
 * Keeps the VkPay widget's balance in step with balance events from the sync queue. start
 * subscribes for the current account's uid under a fixed tag, first stopping any earlier
 * subscription. Each event hands its balance to a task, which is passed to ThreadUtils.execute.
 * When the balance differs, the task builds a new VkPay item, writes the balance into the cached
 * menu and then calls the callback.
 */
package com.vk.superapp.utils

import base.sync.queue.VkQueueSyncManager
import base.sync.queue.events.VkPayBalanceQueueEvent
import com.vk.common.recycler.RecyclerItem
import com.vk.core.util.ThreadUtils
import com.vk.dto.menu.widgets.SuperAppWidget
import com.vk.dto.menu.widgets.SuperAppWidgetVkPay
import com.vk.menu.MenuCache
import com.vk.queue.sync.CancellationSignal
import com.vk.superapp.items.SuperAppWidgetVkPayItem
import com.dalsaza.lite.auth.VKAccountManager

/**
 * Класс для подписки на обновление баланса
 */
class VkPayWidgetUpdateSubscriber {

    /**
     * Non-null only between start and stop; start checks it to decide whether to stop first.
     */
    private var subscription: CancellationSignal? = null

    private class PayWidgetUpdateTask(
        private val widgets: List<SuperAppWidget>,
        private val balanceId: Long,
        private val callback: ItemCallback
    ) : Runnable {

        override fun run() {
            val widget = widgets.firstOrNull { widget ->
                widget is SuperAppWidgetVkPay
            } as? SuperAppWidgetVkPay ?: return

            val currentWidgetBalanceInfo = widget.getBalance()
            // Compares against the widget in the list given to start, so a widget at 500 and an
            // event with 500 produce no item, no cache write and no callback.
            val isNeedUpdate = balanceId != currentWidgetBalanceInfo

            if (isNeedUpdate) {
                // The copy keeps the found widget's type, title, status and currency and replaces
                // only the balance.
                val item = SuperAppWidgetVkPayItem(
                    SuperAppWidgetVkPay(
                        widget.getType(),
                        widget.getTitle(),
                        widget.getStatus(),
                        widget.getCurrency(),
                        balanceId
                    )
                )
                // With no cached menu, or no VkPay widget in it, only the callback runs.
                val cachedMenu = MenuCache.getMenu()
                val cachedMenuWidget = cachedMenu?.getWidgets()?.firstOrNull {
                    it is SuperAppWidgetVkPay
                } as? SuperAppWidgetVkPay

                if (cachedMenu != null && cachedMenuWidget != null) {
                    // The cached widget is changed in place, then the whole menu is stored again.
                    cachedMenuWidget.setBalance(balanceId)
                    MenuCache.putMenu(cachedMenu)
                }

                callback.onItemUpdated(item)
            }
        }

    }

    /**
     * Колбек, который вызывается при обновление баланса
     */
    fun interface ItemCallback {

        /**
         * Вызывается при обновление баланса
         */
        fun onItemUpdated(item: RecyclerItem)

    }

    fun stop() {
        // Drops the queue registration by tag and then cancels the returned signal, leaving
        // subscription null.
        VkQueueSyncManager.unsubscribe(TAG)

        subscription?.cancel()
        subscription = null
    }

    fun start(widgets: List<SuperAppWidget>, callback: ItemCallback) {
        // A second start replaces the old subscription instead of adding another one.
        if (subscription != null) stop()

        subscription = VkQueueSyncManager.subscribe(
            event = VkPayBalanceQueueEvent(VKAccountManager.getCurrent().uid),
            tag = TAG,
            successHandler = {
                postWidgetUpdate(widgets, callback, it.balanceId)
            }
        )
    }

    private fun postWidgetUpdate(widgets: List<SuperAppWidget>, callback: ItemCallback, balanceId: Long) {
        ThreadUtils.execute(PayWidgetUpdateTask(widgets, balanceId, callback))
    }

    companion object {
        /**
         * Every instance uses this same tag, so any instance's stop unsubscribes it.
         */
        private const val TAG = "super_vk_pay_widget_tag"
    }

}
