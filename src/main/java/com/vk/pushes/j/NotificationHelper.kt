/*
 * Clears every notification the app has posted, through one shared instance, since the private
 * constructor leaves the companion's instance as the only one.
 */
package com.vk.pushes.j

import android.app.NotificationManager
import android.content.Context

/** Removes the app's posted notifications. */
class NotificationHelper private constructor() {
    fun cancel(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    companion object {
        @JvmStatic
        val instance = NotificationHelper()
    }
}
