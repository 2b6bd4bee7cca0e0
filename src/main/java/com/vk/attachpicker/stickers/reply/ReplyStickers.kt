/*
 * Reply stickers show the story being answered: an image or video sticker with its author's avatar
 * and name drawn on top, plus a white border unless it is turned off. Both kinds share drawReply
 * and two file-wide paints. The image sticker holds its picture and avatar as bitmaps set from
 * outside. The video sticker extends VideoViewSticker, adds download state (loading, progress,
 * music) and starts the download through VideoCache.
 */
package com.vk.attachpicker.stickers.reply

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.vk.attachpicker.stickers.BaseSticker
import com.vk.attachpicker.stickers.ISticker
import com.vk.attachpicker.stickers.VideoViewSticker
import com.vk.core.util.Screen
import com.vk.dto.common.ImageSize
import com.vk.mediastore.cache.VideoCache

/** The story replied to, on the reply story: its picture, its author's name and avatar. */
interface ReplySticker : ISticker {
    val authorName: String
    fun setLoadingVisible(visible: Boolean)
    fun setAvatarBitmap(bitmap: Bitmap)
}

/**
 * Shared by every reply sticker, so all names are drawn in the same 40-pixel white text.
 */
private val namePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 40f; color = 0xFFFFFFFF.toInt() }
/**
 * An 8-pixel stroke is centred on the edge line, so half of it falls outside the sticker's rect.
 */
private val borderPaint = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 8f; color = 0xFFFFFFFF.toInt() }

/**
 * Draws in the sticker's local coordinates and after the picture, so it sits on top: the avatar in
 * a 64-pixel square 16 pixels in from the corner, the name to its right at x 96.
 */
private fun drawReply(canvas: Canvas, sticker: ISticker, name: String, avatar: Bitmap?, withBorder: Boolean) {
    // The border follows the sticker's own width and height, so it matches whichever size the
    // sticker computed.
    if (withBorder) canvas.drawRect(0f, 0f, sticker.width.toFloat(), sticker.height.toFloat(), borderPaint)
    avatar?.let { canvas.drawBitmap(it, null, Rect(16, 16, 80, 80), null) }
    canvas.drawText(name, 96f, 60f, namePaint)
}

class ReplyImageViewSticker(private val context: Context, private val size: ImageSize, override val authorName: String, private val withBorder: Boolean = true) :
    BaseSticker(), ReplySticker {
    override val width = Screen.width() * 2 / 3
    /**
     * Same sizing rule as the video sticker: width 720 and a 1000 by 500 image give a height of
     * 360, and a zero image width gives a square.
     */
    override val height = if (size.width > 0) width * size.height / size.width else width
    private var image: Bitmap? = null
    private var avatar: Bitmap? = null
    /**
     * Only recorded here; the drawing code does not read it.
     */
    var loadingVisible = false
        private set

    fun setImageBitmap(bitmap: Bitmap) {
        image = bitmap
    }

    override fun setLoadingVisible(visible: Boolean) {
        loadingVisible = visible
    }

    override fun setAvatarBitmap(bitmap: Bitmap) {
        avatar = bitmap
    }

    override fun drawContent(canvas: Canvas) {
        image?.let { canvas.drawBitmap(it, null, Rect(0, 0, width, height), null) }
        drawReply(canvas, this, authorName, avatar, withBorder)
    }

    /**
     * The copy carries the image, avatar and position; its loading flag starts at false again.
     */
    override fun copy(): ISticker = ReplyImageViewSticker(context, size, authorName, withBorder).also {
        it.image = image
        it.avatar = avatar
        it.x = x
        it.y = y
    }
}

/** A video story replied to: the video downloads (with its progress shown) before it plays in full. */
class ReplyVideoViewSticker(context: Context, data: VideoData, override val authorName: String, private val withBorder: Boolean = true) :
    VideoViewSticker(context, data), ReplySticker {
    private var avatar: Bitmap? = null
    var loadingVisible = false
        private set
    var determinateProgress = false
        private set
    var progress = 0
        private set
    var hasMusic = false
        private set

    fun setDeterminateProgress(determinate: Boolean) {
        determinateProgress = determinate
    }

    fun setProgress(progress: Int) {
        this.progress = progress
    }

    fun setHasMusic(hasMusic: Boolean) {
        this.hasMusic = hasMusic
    }

    /**
     * Hands the video's URL and the listener to VideoCache.download; the sticker does not keep the
     * listener.
     */
    fun setDownloadListener(listener: VideoCache.DownloadListener) = VideoCache.download(data.videoUrl, listener)

    override fun setLoadingVisible(visible: Boolean) {
        loadingVisible = visible
    }

    override fun setAvatarBitmap(bitmap: Bitmap) {
        avatar = bitmap
    }

    override fun drawContent(canvas: Canvas) {
        // The preview or black fill is drawn first, then the overlay, so the name and avatar stay
        // visible over the video.
        super.drawContent(canvas)
        drawReply(canvas, this, authorName, avatar, withBorder)
    }

    override fun copy(): ISticker = ReplyVideoViewSticker(context, data, authorName, withBorder).also {
        it.setPreviewBitmap(preview ?: return@also)
        it.avatar = avatar
        it.x = x
        it.y = y
    }
}
