/*
 * Turns a push's title and text into a notification on its channel, and hands the tag and id it is
 * posted under to the base class.
 */
package com.vk.pushes.notifications

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.dalsaza.lite.R
import com.vk.pushes.notifications.base.BaseNotification

/**
 * A notification with a title and a text, posted under a tag and id that later posts replace;
 * [configure] adds what a push carries (its buttons and intents).
 */
class PushNotification(
    private val context: Context,
    private val channelId: String,
    private val tag: String?,
    private val notificationId: Int,
    private val title: String?,
    private val text: String?,
    private val configure: NotificationCompat.Builder.() -> Unit = {}
) : BaseNotification() {
    override fun getChannelId() = channelId

    override fun getTag() = tag

    override fun getNotificationId() = notificationId

    // The configure block is applied after the defaults, so it can override the icon, title, text
    // or auto-cancel. Auto-cancel removes the notification once the user taps it.
    override fun buildNotification(): Notification = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_outline_check_16)
        .setContentTitle(title)
        .setContentText(text)
        .setAutoCancel(true)
        .apply(configure)
        .build()
}
