/*
 * Shows each hint id at most once and records shown ids in the "hints" shared preferences;
 * RectHintRequest builds and shows the popup.
 */
package com.vk.hints

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.vk.core.util.AppContextHolder

/** One-time hints: each id is shown until the user has seen it once. */
object HintsManager {
    private const val PREFS = "hints"

    @JvmStatic
    fun shouldShow(id: String) = !AppContextHolder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(id, false)

    private fun markShown(id: String) =
        AppContextHolder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(id, true).apply()

    /** A hint pointing at a point of the screen. */
    class RectHintRequest(private val id: String, private val rect: Rect) {
        private var listener: View.OnClickListener? = null

        fun setOnClickListener(listener: View.OnClickListener) = apply { this.listener = listener }

        fun show(activity: Activity?) {
            if (activity == null || !shouldShow(id)) return
            // The id is marked before the popup is built, so it counts as shown even if showing
            // fails.
            markShown(id)
            val text = TextView(activity).apply {
                // The text is the id up to any colon, with underscores as spaces, e.g.
                // "new_feed:2" shows "new feed".
                text = this@RectHintRequest.id.substringBefore(':').replace('_', ' ')
                setPadding(24, 16, 24, 16)
                setBackgroundColor(0xEE222222.toInt())
                setTextColor(0xFFFFFFFF.toInt())
            }
            // Sized WRAP_CONTENT (-2) both ways and focusable.
            val popup = PopupWindow(text, -2, -2, true)
            text.setOnClickListener { popup.dismiss(); listener?.onClick(it) }
            // Placed from the window's top-left at the rect's left edge and bottom, so it sits
            // just below the target.
            popup.showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.START, rect.left, rect.bottom)
        }
    }
}
