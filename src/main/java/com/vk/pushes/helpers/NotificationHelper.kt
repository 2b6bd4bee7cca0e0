/*
 * Helpers around notifications: one opens this app's system notification settings, the other logs
 * each post at debug level.
 */
package com.vk.pushes.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.vk.log.L

object NotificationHelper {
    /** Opens the system's notification settings of this app. */
    @JvmStatic
    fun openSystemSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        // A context that is not an Activity cannot start an activity in its own task, so the
        // settings screen gets a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Told after each notification the app posts. */
    @JvmStatic
    fun onNotificationPosted() {
        L.debug("notification posted")
    }
}
