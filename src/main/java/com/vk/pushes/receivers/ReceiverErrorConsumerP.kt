/*
 * RxJava error consumer that forwards each throwable, plus the stored context and intent, to the
 * receiver's logError; that single call is its entire behavior.
 */
package com.vk.pushes.receivers

import android.content.Context
import android.content.Intent
import io.reactivex.functions.Consumer

class ReceiverErrorConsumerP(private val context: Context,
                             private val intent: Intent) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        this.onReceiverError(throwable)
    }

    fun onReceiverError(throwable: Throwable) {
        NotificationActionsReceiver.instance.logError(this.context, this.intent, throwable)
    }
}
