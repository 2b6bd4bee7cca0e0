package com.vk.notifications

import com.vk.dto.notifications.NotificationAction
import com.vk.dto.notifications.NotificationItem
import io.reactivex.functions.Consumer

/**
 * Consumer<Boolean> that passes the action's response together with the item to the container.
 */
internal class ActionResultConsumer(private val container: NotificationsContainer?, private val action: NotificationAction, private val item: NotificationItem) : Consumer<Boolean> {

    override fun accept(t: Boolean?) {
        onActionResult(t)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onActionResult(result: Boolean?) {
        // The result value is ignored. With a null container nothing happens; otherwise the item
        // is swapped for action.response.
        container?.replaceItem(action.response, item)
    }
}
