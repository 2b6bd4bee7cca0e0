/*
 * Lets notification rows ask the list to redraw one item, or to swap it for another or drop it.
 */
package com.vk.notifications

import com.vk.dto.notifications.NotificationItem

/** The list that shows the notifications: redraws a changed row, or swaps a row for another. */
interface NotificationsContainer {
    fun updateItem(item: NotificationItem)
    fun replaceItem(response: NotificationItem?, item: NotificationItem)
}
