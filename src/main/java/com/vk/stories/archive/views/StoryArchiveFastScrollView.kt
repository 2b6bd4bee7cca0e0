/*
 * Draws a rounded thumb whose top follows the list's scroll offset as a share of its scrollable
 * range. It redraws on every scroll the list reports, except while dragging. A drag that starts
 * near the right edge maps the finger's height to an adapter position and jumps there. Lifting or
 * cancelling ends the drag and notifies the callback. setRecyclerView moves the listener off any
 * previous list.
 */
package com.vk.stories.archive.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

/**
 * A thumb at the right edge that follows the list's scroll position; dragging it scrolls the list
 * to the same share of its length.
 */
class StoryArchiveFastScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface Callback {
        fun onFastScrollEnd()
    }

    var callback: Callback? = null
    private var recyclerView: RecyclerView? = null
    private var showScroller = true
    private var dragging = false
    private val thumb = RectF()
    private val thumbWidth = Screen.dp(6).toFloat()
    private val thumbHeight = Screen.dp(48).toFloat()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x99000000.toInt() }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // While dragging, the move handler redraws by itself.
            if (!dragging) invalidate()
        }
    }

    fun setRecyclerView(view: RecyclerView) {
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = view
        view.addOnScrollListener(scrollListener)
    }

    fun setShowScroller(show: Boolean) {
        showScroller = show
        visibility = if (show) VISIBLE else GONE
    }

    fun show() = setShowScroller(true)

    fun isDragging() = dragging

    fun release() {
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = null
        callback = null
    }

    private fun scrollShare(): Float {
        val list = recyclerView ?: return 0f
        val range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent()
        // With range 5000, extent 1000 and offset 2000 the share is 0.5; content that fits on
        // screen gives a range of 0 or less and a share of 0.
        return if (range <= 0) 0f else list.computeVerticalScrollOffset().toFloat() / range
    }

    override fun onDraw(canvas: Canvas) {
        if (!showScroller) return
        // Share 0.5 on a 1000px view with a 96px thumb puts the top at 452.
        val top = (height - thumbHeight) * scrollShare()
        thumb.set(width - thumbWidth, top, width.toFloat(), top + thumbHeight)
        canvas.drawRoundRect(thumb, thumbWidth / 2, thumbWidth / 2, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a list, no touch is consumed.
        val list = recyclerView ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Touches further than four thumb widths from the right edge fall through; with a
                // 6dp thumb the grab zone is 24dp wide.
                if (event.x < width - thumbWidth * 4) return false
                dragging = true
            }
            MotionEvent.ACTION_MOVE -> {
                val share = (event.y / height).coerceIn(0f, 1f)
                val count = list.adapter?.itemCount ?: 0
                // The finger's height, not the thumb, chooses the item: with 101 items, a finger
                // at 40% scrolls to position 40.
                if (count > 0) list.scrollToPosition(((count - 1) * share).toInt())
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                callback?.onFastScrollEnd()
            }
        }
        // Once a drag has begun, all of its events are consumed.
        return true
    }
}
