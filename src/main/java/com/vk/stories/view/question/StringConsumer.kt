/*
 * Adapts a (String) -> Unit lambda to an RxJava Consumer, forwarding every value.
 */
package com.vk.stories.view.question

import io.reactivex.functions.Consumer

internal class StringConsumer<T>(private val callback: (String) -> Unit) : Consumer<String> {

    override fun accept(value: String) {
        callback.invoke(value)
    }
}
