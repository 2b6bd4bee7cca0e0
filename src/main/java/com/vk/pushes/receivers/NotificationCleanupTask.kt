/*
 * Runnable that refreshes the stored intent's notification, removes its id from the message
 * notification cache, and clears the badge only on Oreo or newer.
 */
package com.vk.pushes.receivers

import android.content.Context
import android.content.Intent
import com.vk.core.util.OsUtil
import com.vk.pushes.i.MessageNotificationCache
import com.vk.pushes.j.MessageNotificationHelper
import kotlin.jvm.internal.Ref

class NotificationCleanupTask(
    private val context: Context, private val intent: Intent,
    private val flag: Ref.BooleanRef, private val notificationId: Int) : Runnable {

    override fun run() {
        // The flag is a shared reference that is read only when this runs, so writes its owner
        // makes after construction are still picked up.
        NotificationActionsReceiver.instance.refresh(this.context, this.intent, this.flag.element)
        MessageNotificationCache.instance.remove(this.notificationId)

        if (OsUtil.hasOreo()) {
            MessageNotificationHelper.instance.clearBadge(this.context)
        }
    }
}
