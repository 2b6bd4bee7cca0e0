package com.dalsaza.lite

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.vk.common.AppStateTracker
import com.vk.core.util.AppContextHolder
import com.vk.reef.ReefController
import com.vk.reef.VkReefApplicationSettings
import com.vk.stat.Stat

/** Sets up what the code reads from its first line: the app context and the image loader. */
class LiteApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        Stat.init(this)
        ReefController.init(this, VkReefApplicationSettings())
        registerActivityLifecycleCallbacks(AppStateTracker)
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
            .experiment().setNativeCodeDisabled(true)
            .build(), null, false)
    }
}
