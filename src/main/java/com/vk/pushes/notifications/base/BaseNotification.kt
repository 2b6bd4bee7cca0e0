/*
 * Posts a subclass-built notification through Android's NotificationManager. postNotificationFor
 * gets the manager from a Context and passes it to postNotification, which builds and posts inside
 * NotificationChannelsController.withChannel for the subclass's channel id. Exceptions are logged,
 * not rethrown.
 */
package com.vk.pushes.notifications.base

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

import com.vk.core.util.Prefs
import com.vk.log.L
import com.vk.pushes.NotificationChannelsController
import com.vk.pushes.helpers.NotificationHelper

abstract class BaseNotification {

    protected abstract fun getChannelId(): String
    protected abstract fun getTag(): String?
    protected abstract fun getNotificationId(): Int
    protected abstract fun buildNotification(): Notification

    fun postNotificationFor(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        postNotification(manager)
    }

    open fun postNotification(manager: NotificationManager) {
        try {
            NotificationChannelsController.withChannel(getChannelId()) {
                // Building happens inside the withChannel block, so buildNotification runs within
                // that channel scope.
                val notification = buildNotification()
                // A null or empty tag uses the id-only notify, so tag "" with id 5 posts as id 5
                // with no tag.
                if (getTag().isNullOrEmpty()) {
                    manager.notify(getNotificationId(), notification)
                } else {
                    manager.notify(getTag(), getNotificationId(), notification)
                }
            }
        } catch (ex: Exception) {
            L.error("Notification notify exception", ex)
        }
        // This sits outside the try, so it runs even when building or notifying threw.
        NotificationHelper.onNotificationPosted()
    }

    companion object {

        fun getPrefsValue(): Int {
            return Prefs.getIntPref()
        }

    }
}
