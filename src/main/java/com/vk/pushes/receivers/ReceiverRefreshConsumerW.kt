/*
 * Each emission, true or false, leads to the same call: the receiver refreshes the notification
 * for the captured context and intent, always with true as the flag.
 */
package com.vk.pushes.receivers

import android.content.Context
import android.content.Intent
import io.reactivex.functions.Consumer

class ReceiverRefreshConsumerW(private val context: Context,
                               private val intent: Intent) : Consumer<Boolean> {

    override fun accept(refreshed: Boolean) {
        this.onRefreshResult(refreshed)
    }

    fun onRefreshResult(refreshed: Boolean) {
        NotificationActionsReceiver.instance.refresh(this.context, this.intent, true)
    }
}
