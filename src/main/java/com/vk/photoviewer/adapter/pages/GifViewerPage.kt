/*
 * Shows a GIF through Fresco with autoplay turned on. When the final image arrives, the controller
 * listener stores the Animatable and reports the page's position to the callback. pause and play
 * then act on that stored Animatable, so both do nothing until loading has finished.
 */
package com.vk.photoviewer.adapter.pages

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.vk.imageloader.ControllerListenerAdapter
import com.vk.photoviewer.PhotoViewer

/** A GIF page: plays when loaded, pause/play on request. */
class GifViewerPage(context: Context, item: PhotoViewer.GifMediaItem, private val position: Int, private val callback: Callback) : ViewerPage(context) {
    interface Callback {
        fun onLoaded(position: Int)
        fun onClose()
    }

    private val image = SimpleDraweeView(context)
    /**
     * Null until onFinalImageSet runs, and it stays null if Fresco hands over no Animatable for
     * the image.
     */
    private var animatable: Animatable? = null

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        image.controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(item.getSource())).setAutoPlayAnimations(true)
            .setControllerListener(object : ControllerListenerAdapter() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    // The qualifier is needed because the listener's parameter with the same name
                    // shadows this field.
                    this@GifViewerPage.animatable = animatable
                    callback.onLoaded(position)
                }
            }).build()
    }

    fun pause() {
        animatable?.stop()
    }

    fun play() {
        animatable?.start()
    }
}
