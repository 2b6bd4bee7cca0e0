/*
 * Holds the notification rows and reports every change to the registered RecyclerView observers
 * with the matching range, so an adapter that reads list stays in step with it. Full loads go
 * through setItems or clear, which report one full change. Paging adds rows with appendItems or
 * prependItems. Single rows are found by identity in updateItem and replaceItem. Writing to list
 * directly tells no observer, so changes must go through these methods.
 */
package com.vk.notifications

import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.notifications.NotificationItem
import com.vk.dto.notifications.NotificationsGetResponse.NotificationsResponseItem

/** The notifications list's items; observers hear of each change as an adapter's would. */
class NotificationsDataSet {
    val list = ArrayList<NotificationsResponseItem>()
    private val observers = ArrayList<RecyclerView.AdapterDataObserver>()

    fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        observers.add(observer)
    }

    fun size() = list.size

    /**
     * Gives null instead of throwing when position is outside the list.
     */
    fun getItemSafe(position: Int): NotificationsResponseItem? = list.getOrNull(position)

    fun findFirst(predicate: (NotificationsResponseItem) -> Boolean): NotificationsResponseItem? = list.firstOrNull(predicate)

    /**
     * A null list leaves the data set empty; observers get one full change either way.
     */
    fun setItems(items: List<NotificationsResponseItem>?) {
        list.clear()
        items?.let { list.addAll(it) }
        observers.forEach { it.onChanged() }
    }

    fun appendItems(items: List<NotificationsResponseItem>?) {
        if (items.isNullOrEmpty()) return
        // Insertion starts at the old end: with 20 rows and 10 new ones, observers hear of
        // positions 20 to 29.
        val start = list.size
        list.addAll(items)
        observers.forEach { it.onItemRangeInserted(start, items.size) }
    }

    fun prependItems(items: List<NotificationsResponseItem>?) {
        if (items.isNullOrEmpty()) return
        // New rows go above the old ones, so every old row moves down by items.size.
        list.addAll(0, items)
        observers.forEach { it.onItemRangeInserted(0, items.size) }
    }

    fun updateItem(item: NotificationItem) {
        // Matched by identity, so an equal but separate NotificationItem object is not found and
        // nothing is redrawn.
        val position = list.indexOfFirst { it.notification === item }
        if (position >= 0) observers.forEach { it.onItemRangeChanged(position, 1) }
    }

    /** Puts the replacement in the item's place, or drops the item when there is none. */
    fun replaceItem(replacement: NotificationItem?, item: NotificationItem) {
        val position = list.indexOfFirst { it.notification === item }
        if (position < 0) return
        if (replacement == null) {
            list.removeAt(position)
            observers.forEach { it.onItemRangeRemoved(position, 1) }
        } else {
            list[position] = NotificationsResponseItem(replacement)
            observers.forEach { it.onItemRangeChanged(position, 1) }
        }
    }

    fun clear() {
        list.clear()
        observers.forEach { it.onChanged() }
    }
}
