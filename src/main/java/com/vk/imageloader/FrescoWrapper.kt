/*
 * Hands out Fresco controller builders through a singleton. Each get() on the supplier makes a
 * fresh builder, so callers never share one.
 */
package com.vk.imageloader

import com.facebook.common.internal.Supplier
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder

/** Hands out Fresco's controller builders (Fresco is initialised by the Application). */
class FrescoWrapper private constructor() {
    fun getControllerBuilderSupplier(): Supplier<PipelineDraweeControllerBuilder> =
        Supplier { Fresco.newDraweeControllerBuilder() }

    companion object {
        @JvmStatic
        val instance = FrescoWrapper()
    }
}
