package com.vk.core.ui.swipes

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent

/** When a swipe ends, settles the row on its nearest stop: left buttons, content or right buttons. */
class SwipeHelper(@Suppress("UNUSED_PARAMETER") context: Context) {
    @SuppressLint("ClickableViewAccessibility")
    fun attach(view: ButtonsSwipeView) {
        view.setOnTouchListener { v, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                v.post {
                    val stops = listOf(0, view.initialScrollOffset, view.maxRightScrollOffset)
                    view.smoothScrollTo(stops.minByOrNull { Math.abs(it - view.scrollX) }!!, 0)
                }
            }
            false
        }
    }
}
