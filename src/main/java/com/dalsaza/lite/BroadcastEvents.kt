package com.dalsaza.lite

import android.content.Intent
import com.vk.core.util.AppContextHolder

/** Broadcasts of the app to its own receivers, under its data permission. */
object BroadcastEvents {
    const val PERMISSION = "com.dalsaza.lite.permission.ACCESS_DATA"

    /** With [internal] the intent stays inside the app's package. */
    @JvmStatic
    fun send(intent: Intent, internal: Boolean) {
        val context = AppContextHolder.context
        if (internal) intent.setPackage(context.packageName)
        context.sendBroadcast(intent, PERMISSION)
    }
}
