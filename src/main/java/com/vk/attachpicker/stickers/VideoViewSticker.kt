/*
 * A sticker for a video, drawn as its preview bitmap or as a black box. Its width is two thirds of
 * the screen, and its height follows the video's aspect. The play, mute and first-frame setters
 * only record state in their flags, while drawing uses only the preview.
 */
package com.vk.attachpicker.stickers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.vk.core.util.Screen

/**
 * A video sticker: its preview until the video is there; playing, it shows only the first frame
 * until told otherwise (the frames come from the video player of the editor).
 */
open class VideoViewSticker(val context: Context, val data: VideoData) : BaseSticker() {
    class VideoData(val videoUrl: String, val previewUrl: String, val videoId: Int, val width: Int, val height: Int, val musicInVideo: Boolean)

    /**
     * Integer math: a 1080-pixel-wide screen gives a width of 720.
     */
    override val width = Screen.width() * 2 / 3
    /**
     * Keeps the video's aspect, so 1280 by 720 at width 720 gives 720*720/1280 = 405. A zero or
     * negative video width gives a square instead of a division by zero.
     */
    override val height = if (data.width > 0) width * data.height / data.width else width
    /**
     * Protected so subclasses, such as the reply sticker's copy, can read it.
     */
    protected var preview: Bitmap? = null
    var playing = false
        private set
    var muted = false
        private set
    var showOnlyFirstFrame = true
        private set

    fun play() {
        playing = true
    }

    fun setMute(mute: Boolean) {
        muted = mute
    }

    fun setShowOnlyFirstFrame(only: Boolean) {
        showOnlyFirstFrame = only
    }

    fun setPreviewBitmap(bitmap: Bitmap) {
        preview = bitmap
    }

    override fun drawContent(canvas: Canvas) {
        // Without a preview the area is filled black, so the sticker never draws as empty.
        preview?.let { canvas.drawBitmap(it, null, android.graphics.Rect(0, 0, width, height), null) }
            ?: canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), Paint().apply { color = 0xFF000000.toInt() })
    }

    /**
     * The copy shares the preview bitmap and the position, but its playing, muted and first-frame
     * flags start at their defaults.
     */
    override fun copy(): ISticker = VideoViewSticker(context, data).also { it.preview = preview }.at(this)
}
