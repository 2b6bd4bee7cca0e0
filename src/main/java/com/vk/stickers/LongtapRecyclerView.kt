/*
 * Lets the user long-press a sticker cell and slide across neighbouring cells; each hovered cell
 * is scaled down and reported to a LongtapListener. ACTION_DOWN starts a long-press timer. When it
 * fires, the timer snapshots the children's screen rectangles and highlights the cell under the
 * finger. After that, moves are hit-tested against the snapshot instead of being passed to
 * RecyclerView. A reset timer calls onReset one second after the last highlight change, and UP or
 * CANCEL clears both timers and the scale.
 */
package com.vk.stickers

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.abs

// RecyclerView that detects a long press on a child and then tracks the finger across the children
open class LongtapRecyclerView : RecyclerView {

    companion object {
        /**
         * View id of the instance currently tracking a gesture, or 0 when none. Because it is
         * shared by all instances, a second list passes touches straight through while another is
         * mid-gesture.
         */
        private var activeTouchId = 0
    }

    private var downX: Int = 0
    private var downY: Int = 0
    /**
     * A copy is kept because the original event is recycled after dispatch; the long-press
     * callback re-dispatches it.
     */
    private var lastEvent: MotionEvent? = null
    private var pressedView: View? = null

    /**
     * Screen-space bounds of the visible children, indexed like getChildAt and taken when the long
     * press fires. They are not refreshed if the list lays out again during the gesture.
     */
    private val childRects = mutableListOf<Rect>()
    /**
     * Bounds of the child last hit; moves that stay inside it produce no new highlight.
     */
    private var hitRect: Rect? = null

    private var listener: LongtapListener? = null
    private var longPressTimer: Disposable? = null
    private var resetTimer: Disposable? = null
    private var longPressed = false
    private val configLazy = lazy { ViewConfiguration.get(context) }
    private val config: ViewConfiguration
        get() = configLazy.value
    private val touchSlopLazy = lazy { config.scaledTouchSlop }
    private val touchSlop: Int
        get() = touchSlopLazy.value

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun isLongPressed(): Boolean {
        return longPressed
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (activeTouchId != 0 && activeTouchId != id) {
            return super.dispatchTouchEvent(ev)
        }
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX.toInt()
                downY = ev.rawY.toInt()
                lastEvent = MotionEvent.obtain(ev)
                startLongPressTimer()
                superDispatchTouchEvent(ev)
                activeTouchId = id
                // Returning true claims the gesture even if RecyclerView declines it, so MOVE and
                // UP keep arriving here.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Moving past the slop on either axis before the timeout cancels the long press.
                // For example, with a 24 px slop a 30 px drag turns the touch into an ordinary
                // scroll.
                if (abs(ev.rawX - downX) > touchSlop || abs(ev.rawY - downY) > touchSlop) {
                    longPressTimer?.dispose()
                }
                return if (!longPressed) {
                    superDispatchTouchEvent(ev)
                } else {
                    // Once the long press is active, RecyclerView no longer sees moves, so the
                    // list does not scroll while the finger slides.
                    handleDrag(ev)
                    true
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (longPressed) {
                    // The release goes to every child whose snapshot bounds contain the original
                    // down point, not the release point.
                    dispatchToChildren(ev)
                } else {
                    superDispatchTouchEvent(ev)
                }
                longPressed = false
                cancelLongPressTimer()
                cancelResetTimer()
                listener?.onRelease()
                parent.requestDisallowInterceptTouchEvent(false)
                resetPressedScale()
                activeTouchId = 0
            }
        }
        // Other actions, such as secondary pointers, are neither dispatched nor consumed.
        return false
    }

    fun setLongtapListener(listener: LongtapListener?) {
        this.listener = listener
    }

    private fun handleDrag(ev: MotionEvent) {
        if (highlightChildAt(ev.rawX.toInt(), ev.rawY.toInt())) {
            notifyLongPress()
            cancelResetTimer()
            startResetTimer()
        }
    }

    private fun highlightChildAt(x: Int, y: Int): Boolean {
        if (hitRect != null) {
            // Staying inside the current cell returns false, so the listener is not called again
            // for the same view.
            if (hitRect!!.contains(x, y)) {
                return false
            }
        }
        (0 until childRects.size)
                .map { childRects[it] to it }
                .find { it.first.contains(x, y) }
                ?.run {
                    // hitRect moves before the tag check, so an untagged child is not tested again
                    // until the finger leaves it.
                    hitRect = first
                    getChildAt(second)?.run {
                        // Only children tagged with a sticker view holder can be highlighted.
                        if (getTag(R.id.tag_page_sticker_view_holder) == null) {
                            return false
                        } else {
                            // The previous cell is restored before the new one shrinks.
                            resetPressedScale()
                            pressedView = this
                            pressScaleDown()
                            return true
                        }
                    }
                }
        return false
    }

    private fun superDispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    private fun dispatchToChildren(ev: MotionEvent) {
        (0 until childRects.size)
                .map { childRects[it] to it }
                .forEach {
                    if (it.first.contains(downX, downY)) {
                        hitRect = it.first
                        getChildAt(it.second)?.run { dispatchTouchEvent(ev) }
                    }
                }
    }

    private fun resetPressedScale() {
        pressedView?.run {
            animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300L)
                    .start()
        }
    }

    private fun snapshotChildRects() {
        // Stops ancestors from intercepting the drag once the long press begins; the UP/CANCEL
        // branch releases this.
        parent.requestDisallowInterceptTouchEvent(true)
        hitRect = null
        childRects.clear()
        
        val pads = intArrayOf(0, 0)
        for (i in 0 until childCount) {
            val rect = Rect()
            getChildAt(i).run {
                getDrawingRect(rect)
                getLocationOnScreen(pads)
                // Offsetting by the on-screen location puts the bounds in the same raw coordinates
                // as rawX/rawY.
                rect.offset(pads[0], pads[1])
            }
            childRects.add(rect)
        }
    }

    private fun notifyLongPress() {
        pressedView?.run {
            listener?.onLongPress(this)
        }
    }

    private fun pressScaleDown() {
        pressedView?.run {
            animate()
                    .scaleX(0.9f)
                    .scaleY(0.9f)
                    .setDuration(300L)
                    .start()
        }
    }

    private fun startLongPressTimer() {
        // Uses the system long-press timeout. Results are observed on the main thread because the
        // callback touches views.
        longPressTimer = Observable.timer(ViewConfiguration.getLongPressTimeout().toLong(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    snapshotChildRects()
                    // If the down point is not over a sticker cell, longPressed stays false and
                    // the touch continues as a normal tap or scroll.
                    if (highlightChildAt(downX, downY)) {
                        longPressed = true
                        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                        // A fresh copy of the saved down event, placed at downX/downY, is sent to
                        // RecyclerView again.
                        val copy = MotionEvent.obtain(lastEvent)
                        copy.setLocation(downX.toFloat(), downY.toFloat())
                        superDispatchTouchEvent(copy)
                        notifyLongPress()
                        startResetTimer()
                    }
                })
    }

    private fun startResetTimer() {
        // Cancelling first keeps at most one reset timer pending, so each new highlight restarts
        // the one-second countdown.
        cancelResetTimer()
        resetTimer = Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    listener?.onReset()
                    cancelResetTimer()
                })
    }

    private fun cancelLongPressTimer() {
        longPressTimer?.dispose()
        longPressTimer = null
    }

    private fun cancelResetTimer() {
        resetTimer?.dispose()
        resetTimer = null
    }

    /**
     * onLongPress fires for each newly highlighted sticker, onReset after one second without a new
     * highlight, and onRelease on every UP or CANCEL, even when no long press happened.
     */
    interface LongtapListener {
        fun onReset()
        fun onLongPress(view: View)
        fun onRelease()
    }
}
