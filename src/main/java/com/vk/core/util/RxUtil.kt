package com.vk.core.util

import com.vk.log.L
import io.reactivex.functions.Consumer

object RxUtil {
    @JvmStatic
    fun logErrorConsumer(): Consumer<Throwable> = Consumer { L.debug("rx error: $it") }
}
