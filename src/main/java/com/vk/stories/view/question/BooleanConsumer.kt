/*
 * Adapts a (Boolean) -> Unit lambda to an RxJava Consumer, forwarding every value.
 */
package com.vk.stories.view.question

import io.reactivex.functions.Consumer

internal class BooleanConsumer<T>(private val callback: (Boolean) -> Unit) : Consumer<Boolean> {

    override fun accept(value: Boolean) {
        callback.invoke(value)
    }
}
