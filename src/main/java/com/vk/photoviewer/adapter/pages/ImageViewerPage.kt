/*
 * Shows a still image through Fresco and adds an overlay view if the callback provides one; a
 * finished load is reported by position. Zoom is one uniform factor, applied to the drawee's
 * scaleX and scaleY. getDisplayRect, isZoomed and getTransformMatrix are all derived from that
 * same value. setZoomable controls whether any value other than 1 is accepted.
 */
package com.vk.photoviewer.adapter.pages

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.ViewGroup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.vk.imageloader.ControllerListenerAdapter

/** A photo page: the full image, fitted; scaling goes through setScale. */
class ImageViewerPage(context: Context, source: String, private val callback: Callback, private val position: Int) : ViewerPage(context) {
    interface Callback {
        fun onLoaded(position: Int)
        fun isDismissable(position: Int): Boolean
        fun onClose()
        fun onDismiss()
        fun createOverlayView(container: ViewGroup, onVerticalDrag: () -> Unit): android.view.View?
    }

    private val image = SimpleDraweeView(context, GenericDraweeHierarchyBuilder(resources).build())
    /**
     * 1 means unzoomed. Every scale-derived getter on this page reads this one value.
     */
    private var scale = 1f
    private var zoomable = false

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        image.controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(source))
            .setControllerListener(object : ControllerListenerAdapter() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    callback.onLoaded(position)
                }
            }).build()
        // The overlay's drag callback closes the viewer. A null overlay adds nothing.
        callback.createOverlayView(this) { callback.onClose() }?.let { addView(it) }
    }

    fun setZoomable(zoomable: Boolean) {
        this.zoomable = zoomable
    }

    /**
     * Null until the page has been laid out (width 0). Otherwise it is the page size times the
     * scale: a 1080×1920 page at scale 2 gives 0,0 to 2160×3840.
     */
    fun getDisplayRect(): RectF? = if (width == 0) null else RectF(0f, 0f, width * scale, height * scale)

    fun setScale(scale: Float, animate: Boolean) {
        // When zoomable is false only 1 passes this check, so a reset to unzoomed always works,
        // while for example 2.5 is dropped.
        if (!zoomable && scale != 1f) return
        this.scale = scale
        image.scaleX = scale
        image.scaleY = scale
    }

    fun getScale() = scale

    /**
     * Only factors above 1 count as zoomed; exactly 1 does not.
     */
    fun isZoomed() = scale > 1f

    /**
     * A new matrix on every call, scaling both axes from the origin by the current factor.
     */
    fun getTransformMatrix() = Matrix().apply { setScale(scale, scale) }
}
