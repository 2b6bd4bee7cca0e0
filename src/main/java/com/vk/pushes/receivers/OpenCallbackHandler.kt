/*
 * Link-open callback: on success it passes the intent to the receiver's action handler and then
 * calls cancel on the notification helper; on error it logs the throwable with the context and
 * intent.
 */
package com.vk.pushes.receivers

import android.content.Context
import android.content.Intent
import com.vk.common.links.OpenCallback
import com.vk.pushes.j.NotificationHelper

class OpenCallbackHandler(
    private val context: Context,
    private val intent: Intent) : OpenCallback {

    override fun onOpened() {
        // Last parameter is left at its default value
        NotificationActionsReceiver.instance.handleAction(context, intent)
        NotificationHelper.instance.cancel(context)
    }

    override fun onError(throwable: Throwable) {
        NotificationActionsReceiver.instance.logError(this.context, this.intent, throwable)
    }

    override fun onResult(flag: Boolean) {
        // Adds nothing of its own and defers to the inherited implementation.
        super.onResult(flag)
    }

    fun noOp() {}
}
