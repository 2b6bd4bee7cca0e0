/*
 * Schedules a hint on a main-thread handler after delayMs, covering the top third of the given
 * view. show calls hide first, so at most one hint is ever waiting.
 */
package com.vk.milkshake

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import com.vk.hints.HintsManager

/** Points a new user, once and after a delay, at their own page. */
class ProfileOnboardingController(private val delayMs: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun show(view: View?) {
        view ?: return
        hide()
        var context = view.context
        // Unwraps ContextWrapper layers until an Activity turns up; a context with no Activity
        // beneath it shows nothing.
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        val activity = context as? Activity ?: return
        // The rect is measured when the runnable runs, not when show is called: a 1080x1920 view
        // gives Rect(0, 0, 1080, 640).
        pending = Runnable { HintsManager.RectHintRequest(HINT, Rect(0, 0, view.width, view.height / 3)).show(activity) }
            .also { handler.postDelayed(it, delayMs) }
    }

    fun hide() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }

    private companion object {
        const val HINT = "profile:onboarding"
    }
}
