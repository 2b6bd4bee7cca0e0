/*
 * FontSpan sets the typeface for both measuring and drawing, so spanned text is laid out at the
 * width it is drawn with. The accent typeface is the platform's default bold.
 */
package com.vk.core.ui

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class Font {
    /** Draws the text it covers in the typeface. */
    class FontSpan(private val typeface: Typeface) : MetricAffectingSpan() {
        override fun updateDrawState(paint: TextPaint) {
            paint.typeface = typeface
        }

        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = typeface
        }
    }

    companion object {
        fun accentTypeface(): Typeface = Typeface.DEFAULT_BOLD
    }
}
