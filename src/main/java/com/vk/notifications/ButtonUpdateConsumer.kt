package com.vk.notifications

import com.vk.dto.notifications.NotificationItem
import com.dalsaza.lite.R
import io.reactivex.functions.Consumer

/**
 * Consumes the result of a request and sets the result state on the item.
 */
internal class ButtonUpdateConsumer(private val item: NotificationItem, private val container: NotificationsContainer) : Consumer<Int> {

    override fun accept(integer: Int?) {
        onCountResult(integer)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCountResult(integer: Int?) {
        // The count is ignored. Any result, including null, sets the same send-message status and
        // redraws the item.
        container.apply {
            item.setStatus(NotificationItem.Status(R.drawable.ic_outline_check_16, R.string.send_message_action))
            updateItem(item)
        }
    }

}
