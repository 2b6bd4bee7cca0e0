/*
 * Adapts a no-argument callback into an RxJava error consumer that ignores the throwable.
 */
package com.vk.webapp.fragments

import io.reactivex.functions.Consumer

internal class ErrorCallback(private val callback: () -> Unit) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        callback()
    }
}
