/*
 * Java-callable helpers that colour an image, a text view or a span from theme attributes or a
 * colour.
 */
package com.vk.extensions

import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.ui.themes.VKThemeHelper

object ImageViewExt {
    @JvmStatic
    fun setImageWithTint(view: ImageView, drawableRes: Int, colorAttr: Int) {
        view.setImageDrawable(VKThemeHelper.getTintedDrawable(drawableRes, colorAttr))
    }
}

object TextViewExt {
    @JvmStatic
    fun setTextColorAttr(view: TextView, colorAttr: Int) {
        view.setTextColor(VKThemeHelper.getColorAttr(colorAttr))
    }
}

object SpannableExt {
    @JvmStatic
    fun setForegroundColor(text: Spannable, color: Int, start: Int, end: Int) {
        // Exclusive bounds keep text inserted at start or end uncoloured; start and end must lie
        // within the text.
        text.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
