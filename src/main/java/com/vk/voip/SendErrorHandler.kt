/*
 * Logs any throwable as a warning and nothing more; one instance is shared by all callers.
 */
package com.vk.voip

import com.vk.log.L
import io.reactivex.functions.Consumer

/** Logs a failed profile fetch after a failed send. */
object SendErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.warn(e)
    }
}
