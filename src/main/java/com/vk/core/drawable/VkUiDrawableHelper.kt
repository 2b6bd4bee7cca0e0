/*
 * The factory returns a new GradientDrawable on each call: solid white, with a 12 dp corner radius
 * converted to pixels for this screen.
 */
package com.vk.core.drawable

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.vk.core.util.Screen

/** Drawables the web and shop screens share. */
class VkUiDrawableHelper {
    object Factory {
        /** A white card with rounded corners. */
        @JvmStatic
        fun createDialogBackground(): Drawable = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = Screen.dp(12).toFloat()
        }
    }
}
