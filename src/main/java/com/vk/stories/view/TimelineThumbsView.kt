/*
 * Shows a single frame cut from a grid of timeline thumbnails, chosen by a fraction in percent.
 * Setting timelineThumbs loads the grid bitmap, either from the cache or asynchronously. The image
 * matrix is recomputed after a percent change, a size change, a new drawable and the first
 * pre-draw. onMeasure fits the view to the frame aspect ratio through AspectFitter. onSizeChanged
 * builds the bounds and the rounded path that onDraw uses for clipping and the border, so onDraw
 * relies on a size change having happened first.
 */
package com.vk.stories.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dalsaza.lite.R
import com.vk.core.util.Screen
import com.vk.dto.common.TimelineThumbs
import com.vk.imageloader.VKImageLoader
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class TimelineThumbsView : ImageView {
    private var bounds = RectF()
    private val paint: Paint
    private lateinit var path: Path
    /**
     * Backing value that the async load callback compares against, so the new value is stored
     * before loading starts.
     */
    private var thumbs: TimelineThumbs? = null
    private var cornerRadius = Screen.dp(8).toFloat()

    var timelineThumbs: TimelineThumbs?
        get() = thumbs
        set(value) {
            thumbs = value
            // A null url starts no load, so whatever bitmap was set before stays shown.
            timelineThumbs?.url?.let {
                loadImage(it)
            }
        }

    /**
     * A fraction of the timeline; values of 1 or more select the last frame because
     * updateImageMatrix clamps the index.
     */
    var percent: Float = 0F
        set(value) {
            field = value
            updateImageMatrix()
        }

    @JvmOverloads
    constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        paint = Paint().apply {
            this.style = Paint.Style.STROKE
            this.strokeWidth = 20f
            this.color = ContextCompat.getColor(context, R.color.timeline_thumbs_stroke)
            this.strokeCap = Paint.Cap.ROUND
            this.isAntiAlias = true
        }
        // MATRIX lets the imageMatrix built in updateImageMatrix decide which part of the grid is
        // visible.
        scaleType = ImageView.ScaleType.MATRIX
        setBackgroundColor(ContextCompat.getColor(context, R.color.timeline_thumbs_background))
        setWillNotDraw(false)
        clipToOutline = true
        setupOutline()
        // Runs once before the first draw, when width and height are known, and then removes
        // itself.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                viewTreeObserver.removeOnPreDrawListener(this)
                updateImageMatrix()
                return true
            }
        })
        elevation = Screen.dpFloat(10f).toFloat()
    }

    // Scales and shifts the thumbnail grid so that only the frame for the current percent is visible.
    private fun updateImageMatrix() {
        val thumbs = thumbs ?: return
        // Zero sizes or a missing drawable leave the previous matrix in place and avoid dividing
        // by zero.
        if (thumbs.frameWidth != 0 && thumbs.frameHeight != 0 && width != 0 && height != 0 && drawable != null) {
            val matrix = Matrix()
            val frameWidth = drawable.intrinsicWidth / thumbs.countPerRow
            // Example: a 1000x600 drawable with countPerRow 5 and countTotal 12 has ceil(12/5)=3
            // rows, so each frame is 200x200.
            val frameHeight = drawable.intrinsicHeight / ceil(thumbs.countTotal.toDouble() / thumbs.countPerRow.toDouble()).roundToInt()
            val scaleX = (width / frameWidth.toFloat())
            val scaleY = (height / frameHeight.toFloat())
            // With countTotal 12 and percent 0.5 the index is floor(6)=6, giving x=1 and y=1. With
            // percent 1 the index is 12, clamped to 11.
            val last = min(floor(thumbs.countTotal.toFloat().toDouble() * percent), (thumbs.countTotal - 1).toDouble())
            val x = floor(last % thumbs.countPerRow).toInt()
            val y = floor(last / thumbs.countPerRow).toInt()

            matrix.setScale(scaleX, scaleY)
            // Shifts by whole scaled frames so the chosen cell lands at the origin. For a 100x100
            // view, the scale is 0.5 and x=1 gives -100.
            matrix.postTranslate(-frameWidth * scaleX * x, -frameHeight * scaleY * y)

            imageMatrix = matrix
        }
    }

    @SuppressLint("CheckResult")
    private fun loadImage(url: String) {
        // A cache hit is shown at once. A miss loads asynchronously and sets the bitmap when it
        // arrives, unless other thumbs have been set meanwhile.
        val loaded = VKImageLoader.getBitmapFromCache(url)
        if (loaded == null) {
            VKImageLoader.loadBitmap(Uri.parse(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : Consumer<Bitmap> {
                        override fun accept(bitmap: Bitmap) {
                            // Ignores a late bitmap if other thumbs were set while it was loading.
                            if (thumbs?.url == url) setImageBitmap(bitmap)
                        }
                    },
                    Consumer<Throwable> { }
                )
        } else {
            setImageBitmap(loaded)
        }
    }

    private fun setupOutline() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                // Reads the current size on each call, so clipToOutline and the elevation shadow
                // follow the rounded rectangle.
                outline?.setRoundRect(0, 0, width, height, this@TimelineThumbsView.cornerRadius)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(path)
        super.onDraw(canvas)
        // The 20px stroke is centered on the edge, so the clip path keeps only its inner half.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        var resultW = widthSize
        var resultH = heightSize

        thumbs?.let {
            // The larger spec size becomes the target for the longer side, and the spec modes are
            // ignored. Example: 300x500 with 90x160 frames gives 281x500.
            val fitHeight = AspectFitter.computeSize(Math.max(widthSize, heightSize), it.frameWidth, it.frameHeight)
            resultW = fitHeight[0]
            resultH = fitHeight[1]
        }

        setMeasuredDimension(resultW, resultH)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Rebuilds the clip path and bounds only when the size really changed.
        if (w != oldw || h != oldh) {
            path = Path()
            bounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
            path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
            setupOutline()
            updateImageMatrix()

            super.onSizeChanged(w, h, oldw, oldh)
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // A new bitmap changes the intrinsic size, and with it the frame size, so the matrix is
        // redone.
        updateImageMatrix()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateImageMatrix()
    }

    companion object AspectFitter {
        fun computeSize(targetSize: Int, mediaWidth: Int, mediaHeight: Int): IntArray {
            var width = 0
            var height = 0
            // A mediaWidth of 0 makes this Infinity or NaN, which yields a width of 0 or a height
            // of 0.
            val heightRatio = mediaHeight.toFloat() / mediaWidth

            // The longer side takes the target size.
            if (heightRatio >= 1.0f) {
                width = (targetSize / heightRatio).toInt()
                height = targetSize
            } else {
                width = targetSize
                height = (targetSize * heightRatio).toInt()
            }
            return intArrayOf(width, height)
        }
    }
}
