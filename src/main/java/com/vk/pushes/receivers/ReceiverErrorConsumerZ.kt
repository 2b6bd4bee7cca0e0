/*
 * Every throwable delivered here goes to the receiver's error logging, together with the context
 * and intent passed in at construction; no other work is done.
 */
package com.vk.pushes.receivers

import android.content.Context
import android.content.Intent
import io.reactivex.functions.Consumer

class ReceiverErrorConsumerZ(private val context: Context,
                             private val intent: Intent) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        this.onReceiverError(throwable)
    }

    fun onReceiverError(throwable: Throwable) {
        NotificationActionsReceiver.instance.logError(this.context, this.intent, throwable)
    }
}
