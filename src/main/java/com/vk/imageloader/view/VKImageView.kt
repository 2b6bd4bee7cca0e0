/*
 * Loads one image per call into a Fresco drawee. The url becomes a request that carries the
 * postprocessor set beforehand, and the new controller reuses the old one. A listener forwards the
 * final size or the failure to the load callback. A postprocessor applies only if it is set before
 * load, but the callback is read when the load ends, so it can be set later.
 */
package com.vk.imageloader.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.AttributeSet
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.request.Postprocessor
import com.vk.imageloader.ImageScreenSize
import com.vk.imageloader.OnLoadCallback

/**
 * An image loaded from its address through Fresco, with an optional postprocessor and load callback; an empty
 * address shows none.
 */
open class VKImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKDraweeView(context, attrs) {
    /** The url last given. */
    var url: String? = null
        private set
    private var postprocessor: Postprocessor? = null
    private var lowPostprocessor: Postprocessor? = null
    private var callback: OnLoadCallback? = null

    fun setPostprocessor(p: Postprocessor?) {
        postprocessor = p
    }

    fun setPostprocessors(p: Postprocessor?, low: Postprocessor?) {
        postprocessor = p
        lowPostprocessor = low
    }

    fun setOnLoadCallback(callback: OnLoadCallback?) {
        this.callback = callback
    }

    fun load(url: String?) = load(url, ImageScreenSize.MID)

    fun load(url: String?, size: ImageScreenSize) {
        this.url = url
        // A null or empty url gives a null uri, and with no low-quality uri either, the
        // four-argument load clears the view.
        load(null, size, url?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }, size)
    }

    fun load(low: Uri?, lowSize: ImageScreenSize, uri: Uri?, size: ImageScreenSize) {
        if (uri == null && low == null) return clear()
        controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(if (uri != null) request(uri, postprocessor) else request(low!!, lowPostprocessor))
            .setOldController(controller)
            .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, info: ImageInfo?, anim: Animatable?) {
                    // Missing info is reported as 0×0.
                    callback?.onSuccess(info?.width ?: 0, info?.height ?: 0)
                }

                override fun onFailure(id: String?, throwable: Throwable?) {
                    callback?.onFailure()
                }
            }).build()
    }

    private fun request(uri: Uri, p: Postprocessor?): ImageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(p).build()

    fun clear() {
        controller = null
        // Dropping the controller and setting a null uri leaves the view blank.
        setImageURI(null as Uri?)
    }
}
