/*
 * Clears message notifications by tag: clearBadge cancels every active notification carrying TAG,
 * the tag PushMessagingService gives to all message pushes.
 */
package com.vk.pushes.j

import android.app.NotificationManager
import android.content.Context

/** The message notifications; clearing the badge removes the ones still shown. */
class MessageNotificationHelper private constructor() {
    fun clearBadge(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.activeNotifications.filter { it.tag == TAG }.forEach { manager.cancel(it.tag, it.id) }
    }

    companion object {
        const val TAG = "message"

        @JvmStatic
        val instance = MessageNotificationHelper()
    }
}
