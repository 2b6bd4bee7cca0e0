/*
 * Each emitted Boolean, whatever its value, only triggers the receiver's action handling for the
 * stored context and intent; the emitted value is not passed along.
 */
package com.vk.pushes.receivers

import android.content.Context
import android.content.Intent
import io.reactivex.functions.Consumer

class ReceiverAccessConsumerH(private val context: Context,
                              private val intent: Intent) : Consumer<Boolean> {

    override fun accept(flag: Boolean) {
        this.onAccessResult(flag)
    }

    fun onAccessResult(flag: Boolean) {
        // Last parameter is left at its default value
        NotificationActionsReceiver.instance.handleAction(this.context, this.intent)
    }
}
