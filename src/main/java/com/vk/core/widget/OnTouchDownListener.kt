/*
 * Turns raw touch events into callbacks: the whole event goes to onTouch first, then a down, move,
 * up or cancel gets its own call with coordinates truncated to whole pixels.
 */
package com.vk.core.widget

import android.view.MotionEvent
import android.view.View

/** Reports a touch's down, moves, up and cancel with its coordinates. */
open class OnTouchDownListener(private val callback: Callback) : View.OnTouchListener {
    interface Callback {
        fun onTouch(view: View, event: MotionEvent)
        fun onTouchDown(x: Int, y: Int)
        fun onTouchUp(x: Int, y: Int)
        fun onTouchMove(x: Int, y: Int)
        fun onTouchCancel(x: Int, y: Int)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        callback.onTouch(v, event)
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> callback.onTouchDown(x, y)
            MotionEvent.ACTION_MOVE -> callback.onTouchMove(x, y)
            MotionEvent.ACTION_UP -> callback.onTouchUp(x, y)
            MotionEvent.ACTION_CANCEL -> callback.onTouchCancel(x, y)
        }
        // Consuming every event, the down included, keeps the rest of the gesture coming to this
        // listener; other actions, such as a second pointer, reach only onTouch.
        return true
    }
}
