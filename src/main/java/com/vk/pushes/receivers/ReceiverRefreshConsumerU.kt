/*
 * RxJava consumer that, for every emitted Boolean regardless of its value, refreshes the
 * notification for the stored context and intent with the flag fixed at true.
 */
package com.vk.pushes.receivers

import android.content.Context
import android.content.Intent
import io.reactivex.functions.Consumer

class ReceiverRefreshConsumerU(
    private val context: Context,
    private val intent: Intent) : Consumer<Boolean> {

    override fun accept(refreshed: Boolean) {
        this.onRefreshResult(refreshed)
    }

    fun onRefreshResult(refreshed: Boolean) {
        NotificationActionsReceiver.instance.refresh(this.context, this.intent, true)
    }
}
