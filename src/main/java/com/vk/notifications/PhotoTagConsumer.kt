package com.vk.notifications

import android.content.Context
import com.vk.dto.notifications.NotificationAction
import com.vk.dto.notifications.NotificationItem
import com.dalsaza.lite.R
import io.reactivex.functions.Consumer

/**
 * Consumer<Boolean> for a photo tag reply.
 * Marks the item as accepted or rejected.
 */
internal class PhotoTagConsumer(private val action: NotificationAction, context: Context, private val item: NotificationItem, private val container: NotificationsContainer) : Consumer<Boolean> {

    override fun accept(t: Boolean?) {
        onTagResult(t)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onTagResult(result: Boolean?) {
        // Only the exact type tag_photo_accept counts as accept. Any other action type, including
        // null, takes the reject branch. The context parameter is never kept.
        if ("tag_photo_accept" == action.type) {
            item.setStatus(NotificationItem.Status(R.drawable.ic_outline_check_16, R.string.photo_accept_toast))
        } else { // It wasn't accept so it was a reject
            item.setStatus(NotificationItem.Status(R.drawable.ic_outline_clear_16, R.string.photo_reject_toast))
        }

        container.updateItem(item)
    }
}
