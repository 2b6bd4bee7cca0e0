/*
 * Builder.show adds a text view straight into the window's decor view, pinned to the bottom at
 * full width. It then posts the view's own removal after DURATION_MS, which is 4 seconds.
 */
package com.vk.core.dialogs.snackbar

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.core.util.Screen

/** A short message shown at the bottom of a window for a few seconds. */
class VkSnackbar {
    class Builder(private val context: Context) {
        private var text: String = ""

        fun setText(text: String) = apply { this.text = text }

        fun show(window: Window) {
            val view = TextView(context).apply {
                text = this@Builder.text
                setTextColor(Color.WHITE)
                setBackgroundColor(0xE0323232.toInt())
                val padding = Screen.dp(12)
                setPadding(padding, padding, padding, padding)
            }
            (window.decorView as ViewGroup).addView(view,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            // Removes the view only if it still has a parent, so a view that other code has
            // already detached is left alone.
            view.postDelayed({ (view.parent as? ViewGroup)?.removeView(view) }, DURATION_MS)
        }
    }

    companion object {
        private const val DURATION_MS = 4000L
    }
}
