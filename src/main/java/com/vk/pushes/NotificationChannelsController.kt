/*
 * Makes sure a notification channel exists before posting. withChannel creates the channel only on
 * Android O and later, and only if the system lacks it, then always runs the block, so posting
 * code inside it runs after its channel is there.
 */
package com.vk.pushes

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.dalsaza.lite.R
import com.vk.core.util.AppContextHolder
import com.vk.core.util.OsUtil

/** The app's notification channels; each is created (Android O and later) before its first use. */
object NotificationChannelsController {
    const val CHANNEL_ACTIONS = "actions"
    const val CHANNEL_MESSAGES = "messages"

    private val names = mapOf(CHANNEL_ACTIONS to R.string.push_channel_actions, CHANNEL_MESSAGES to R.string.push_channel_messages)

    fun withChannel(channelId: String, block: () -> Unit) {
        if (OsUtil.hasOreo()) {
            val context = AppContextHolder.context
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Checked first so each channel is created only once.
            if (manager.getNotificationChannel(channelId) == null) {
                // An unknown channel id falls back to the actions channel's name.
                val name = context.getString(names[channelId] ?: R.string.push_channel_actions)
                manager.createNotificationChannel(NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT))
            }
        }
        block()
    }
}
