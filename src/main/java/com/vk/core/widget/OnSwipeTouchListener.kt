/*
 * Adds swipe detection to OnTouchDownListener: every event first reaches the base callback, then a
 * down remembers where the touch began and an up measures how far it went. The swipe callback is
 * optional and is set after construction.
 */
package com.vk.core.widget

import android.content.Context
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/** A touch listener that also tells a swipe of at least minPx in one of four directions. */
class OnSwipeTouchListener(context: Context, private val minPx: Int, callback: OnTouchDownListener.Callback) :
    OnTouchDownListener(callback) {

    interface Callback {
        fun onSwipeLeft(): Boolean
        fun onSwipeRight(): Boolean
        fun onSwipeUp(): Boolean
        fun onSwipeDown(): Boolean
    }

    private var swipeCallback: Callback? = null
    private var downX = 0f
    private var downY = 0f

    fun setSwipeCallback(callback: Callback) {
        swipeCallback = callback
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        super.onTouch(v, event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                val dy = event.y - downY
                // Without a swipe callback, an up is consumed and no direction is reported.
                val swipe = swipeCallback ?: return true
                return when {
                    // Horizontal wins ties. With minPx 50, a down at (100,100) and an up at
                    // (20,130) give dx -80 and dy 30, so onSwipeLeft runs, and its result becomes
                    // onTouch's result.
                    abs(dx) >= abs(dy) && abs(dx) >= minPx -> if (dx < 0) swipe.onSwipeLeft() else swipe.onSwipeRight()
                    abs(dy) >= minPx -> if (dy < 0) swipe.onSwipeUp() else swipe.onSwipeDown()
                    else -> true
                }
            }
        }
        return true
    }
}
