/*
 * Draws a translucent white circle centered in its bounds, with a radius that grows with the
 * drawable's level, as a selection marker. setActive moves the level between 0 and 10000. It
 * either runs a 300 ms ValueAnimator that writes each value into level and invalidates, or jumps
 * straight to the end value. draw reads the level and inset on every frame.
 */
package com.vk.stories.editor.background.f

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import com.vk.core.util.AnimationUtils
import com.vk.core.util.Screen

class StoryBackgroundDrawable : Drawable() {

    private var animator: Animator? = null
    private var active = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Pixels subtracted from the half-width before level scaling; it starts at the 2 dp stroke
     * width until setInset replaces it.
     */
    private var inset = strokeWidth

    fun setActive(active: Boolean, animated: Boolean = true) {
        // Setting the current state again does nothing, so a running animation is not restarted.
        if (this.active != active) {
            this.active = active
            // Only one animator runs at a time; a new change stops the old one where it is.
            animator?.cancel()
            animator = null
            if (animated) {
                // The animation starts from the current level, not from an end value, so reversing
                // partway continues smoothly: deactivating at level 5000 animates from 5000 down
                // to 0.
                val animator = ValueAnimator.ofInt(level, if (this.active) MAX_LEVEL else MIN_LEVEL).apply {
                    duration = 300L
                    interpolator = if (this@StoryBackgroundDrawable.active) AnimationUtils.showInterpolator
                    else AnimationUtils.hideInterpolator
                    addUpdateListener {
                        val level = it.animatedValue as Int
                        this@StoryBackgroundDrawable.level = level
                        invalidateSelf()
                    }
                }
                animator.start()
                this.animator = animator
            } else {
                level = if (this.active) MAX_LEVEL else MIN_LEVEL
                invalidateSelf()
            }
        }
    }

    fun setInset(value: Int) {
        inset = value
        invalidateSelf()
    }

    init {
        paint.apply {
            strokeWidth = StoryBackgroundDrawable.strokeWidth.toFloat()
            color = Color.WHITE
            // 82 of 255 keeps the circle translucent; setAlpha later replaces this value.
            alpha = 82
        }
    }

    override fun draw(canvas: Canvas) {
        val w = bounds.width()
        val h = bounds.height()
        // The radius comes from the width alone; for example, width 100, inset 0 and level 5000
        // give radius 50 × 0.5 = 25, centered at mid-height.
        val r = w / 2f
        // The drawable's level scales the circle's radius.
        canvas.drawCircle(w / 2f, h / 2f, (r - inset) * (level.toFloat() / MAX_LEVEL), paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(filter: ColorFilter?) {
        paint.colorFilter = filter
    }

    override fun getOpacity(): Int = PixelFormat.UNKNOWN

    companion object {

        private const val MIN_LEVEL = 0
        private const val MAX_LEVEL = 10000

        private val strokeWidth = Screen.dp(2)
    }
}
