/*
 * Ignores the Boolean result and sets the status from the accepted flag alone: a check icon with
 * the member text, or a clear icon with the follower-request text.
 */
package com.vk.notifications

import com.vk.dto.notifications.NotificationItem
import com.dalsaza.lite.R
import io.reactivex.functions.Consumer

// Consumer<Boolean> that marks the item as accepted or declined and refreshes the notifications.
internal class ToggleResultConsumer(private val accepted: Boolean, private val item: NotificationItem, private val container: NotificationsContainer?) : Consumer<Boolean> {

    override fun accept(t: Boolean?) {
        onToggleResult(t)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onToggleResult(result: Boolean?) {
        if (accepted) {
            item.setStatus(NotificationItem.Status(R.drawable.ic_outline_check_16, R.string.event_member))
        } else {
            item.setStatus(NotificationItem.Status(R.drawable.ic_outline_clear_16, R.string.request_follower))
        }

        // A null container skips the redraw, but the refresh still runs.
        container?.updateItem(item)
        NotificationsFragment.refresh()
    }
}
