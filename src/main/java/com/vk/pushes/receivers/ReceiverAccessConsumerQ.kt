/*
 * RxJava consumer that ignores the value of each emitted Boolean and always calls the receiver's
 * action handling for the stored context and intent.
 */
package com.vk.pushes.receivers

import android.content.Context
import android.content.Intent
import io.reactivex.functions.Consumer

class ReceiverAccessConsumerQ(
    private val context: Context,
    private val intent: Intent) : Consumer<Boolean> {

    override fun accept(flag: Boolean) {
        this.onAccessResult(flag)
    }

    fun onAccessResult(flag: Boolean) {
        // Last parameter is left at its default value
        NotificationActionsReceiver.instance.handleAction(this.context, this.intent)
    }
}
