/*
 * Adapts a (Throwable) -> Unit lambda to an RxJava Consumer, forwarding every error.
 */
package com.vk.stories.view.question

import io.reactivex.functions.Consumer

internal class ThrowableConsumer<T>(private val callback: (Throwable) -> Unit) : Consumer<Throwable> {

    override fun accept(value: Throwable) {
        callback.invoke(value)
    }
}
