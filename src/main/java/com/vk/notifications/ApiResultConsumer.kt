/*
 * Turns a Boolean API result into a status on the runnable's parent notification. True gives a
 * check icon or a clear icon with the given text, depending on accepted; false shows an error
 * toast instead.
 */
package com.vk.notifications

import com.vk.core.util.ToastUtils
import com.vk.dto.notifications.NotificationItem
import com.dalsaza.lite.R
import io.reactivex.functions.Consumer

// Consumer<Boolean> for generic api calls.
internal class ApiResultConsumer(private val accepted: Boolean, private val text: String, private val runnable: ApiCallRunnable) : Consumer<Boolean> {
    override fun accept(t: Boolean?) {
        onApiResult(t)
    }

    private fun onApiResult(bool: Boolean?) {
        if (bool!!) {
            if (accepted) {
                runnable.parentNotification.setStatus(NotificationItem.Status(R.drawable.ic_outline_check_16, text))
            } else {
                runnable.parentNotification.setStatus(NotificationItem.Status(R.drawable.ic_outline_clear_16, text))
            }
        } else {
            ToastUtils.showToast(R.string.error)
        }
        // Runs after both outcomes, so the item is redrawn even when only the toast was shown.
        runnable.container.updateItem(runnable.parentNotification)
    }
}
