/*
 * Lets a user drag content vertically to dismiss it: single-finger vertical drags move the host's
 * translatable views and fade its fading views. Releasing past a third of the content height, or
 * flinging fast past a tenth of it, dismisses; otherwise the views animate back to their start.
 * The GestureDetector sees each single-pointer event before the action switch, so flings are
 * detected alongside the manual tracking. translationY accumulates the drag, swiping marks a
 * claimed vertical gesture, busy blocks touches while the return animation runs, and dismissed
 * makes host.dismiss run once.
 */
package com.vk.photoviewer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.abs
import kotlin.math.max

class DismissingTouchListener(private val host: Host) : View.OnTouchListener {

    interface Host {
        fun canDismiss(): Boolean
        fun getTranslatableViews(): List<View>
        fun getFadingViews(): List<View>
        fun getContentView(): View
        fun dismiss()
    }

    /**
     * The minimum vertical travel before a move can start a swipe.
     */
    private val touchSlop: Int = ViewConfiguration.get(host.getContentView().context).scaledTouchSlop

    private val gestureDetector: GestureDetector = GestureDetector(
        host.getContentView().context,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                return handleFling(velocityY)
            }
        }
    )

    private var translationY = 0f
    private var alpha = 0f
    private var downY = 0f
    private var downX = 0f
    private var busy = false
    private var swiping = false
    private var dismissed = false

    /**
     * Alpha falls linearly and reaches 0 at two thirds of the height. For example, with height
     * 1200 and translationY 400, 1 - 600/1200 = 0.5; at 800 or more it is clamped to 0.
     */
    private fun computeAlpha(): Float = max(
        1 - abs((translationY * 1.5f) / host.getContentView().height),
        0f
    )

    /**
     * Animates every view from its current value to translation 0 and alpha 1 over 100 ms, then
     * runs onEnd to reset the shared state.
     */
    private fun animateBack(onEnd: () -> Unit) {
        val translationAnimators = host.getTranslatableViews().map {
            ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, it.translationY, 0f)
        }
        val fadeAnimators = host.getFadingViews().map {
            ObjectAnimator.ofFloat(it, View.ALPHA, it.alpha, 1f)
        }
        val animators = mutableListOf<Animator>().apply {
            addAll(translationAnimators)
            addAll(fadeAnimators)
        }
        AnimatorSet().apply {
            playTogether(animators)
            interpolator = AccelerateDecelerateInterpolator()
            duration = 100
            addListener(AnimatorEndListener(animators, onEnd))
        }.start()
    }

    private fun handleFling(velocityY: Float): Boolean {
        // Needs a claimed swipe, a vertical speed over 1000 and a drag beyond a tenth of the
        // height, computed by integer division (height 1205 gives 120).
        if (swiping && abs(velocityY) > 1000 && abs(translationY) > (host.getContentView().height / 10)) {
            return dismiss()
        }
        return false
    }

    private fun dismiss(): Boolean {
        // dismissed is never cleared, so later calls still consume the event but never call
        // host.dismiss again.
        if (!dismissed) {
            dismissed = true
            busy = false
            host.dismiss()
        }
        return true
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // While the return animation runs, every event is consumed so the views are not dragged
        // mid-animation.
        if (busy) return true
        if (!host.canDismiss()) return false

        // A second finger cancels the drag and returns the views; returning false leaves the event
        // to other handling.
        if (event.pointerCount > 1) {
            animateBack {
                busy = false
                swiping = false
                translationY = 0f
                alpha = 0f
            }
            return false
        }

        gestureDetector.onTouchEvent(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // abs lets both upward and downward drags dismiss; for example, with height 1200
                // the threshold is 400, so -450 dismisses.
                if (abs(translationY) > (host.getContentView().height / 3)) {
                    return dismiss()
                }
                if (swiping) {
                    animateBack {
                        busy = false
                        swiping = false
                        translationY = 0f
                        alpha = 0f
                    }
                    // busy is set right after start, before the 100 ms animation can end and clear
                    // it.
                    busy = true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val dy = abs(downY - event.rawY)
                val dx = abs(downX - event.rawX)
                // dx/dy < 0.75 means the move is mostly vertical; for example, dx 30 and dy 50
                // give 0.6. When dy is 0, the ratio is infinite or NaN, and the test fails.
                if ((dx / dy < 0.75f && dy > touchSlop) && !swiping) {
                    swiping = true
                }
                if (swiping) {
                    val delta = event.rawY - downY
                    translationY += delta
                    alpha = computeAlpha()
                    // downY is reset on each move, so delta is incremental and translationY holds
                    // the running sum.
                    downY = event.rawY
                    for (view in host.getTranslatableViews()) {
                        view.translationY = translationY
                    }
                    for (view in host.getFadingViews()) {
                        view.alpha = alpha
                    }
                }
                // Moves are consumed only once a swipe has been claimed.
                return swiping
            }
        }

        return swiping
    }

    private class AnimatorEndListener(
        @Suppress("UNUSED_PARAMETER") animators: List<Animator>,
        private val onEnd: () -> Unit
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            onEnd()
        }
    }
}
