/*
 * Finds each span of a requested type in a Layout's text and measures it into screen rectangles,
 * one per text line it touches, each paired with the span and the span's whole text. It works only
 * when the layout text is Spanned.
 */
package com.vk.stories.clickable

import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.text.Spanned

object SpannableMeasureHelper {
  // Returns one entry per line covered by each span of the given type, or null when there are none.
  @JvmStatic
  fun <T : Any> extractPositionOfSpannable(
    layout: Layout,
    type: Class<T>
  ): List<SpannablePosition<T>>? {
    return ((layout.text as? Spanned)
      ?.let { text ->
        val bounds = Rect()
        text.getSpans(0, text.length, type).asSequence()
          .flatMap { span ->
            val spanStart = text.getSpanStart(span)
            val spanEnd = text.getSpanEnd(span)
            val spanText = text.subSequence(spanStart, spanEnd).toString()
            val startLine = layout.getLineForOffset(spanStart)
            val endLine = layout.getLineForOffset(spanEnd)

            (startLine..endLine).asSequence()
              .map { l ->
                val begin = if (l == startLine) spanStart else layout.getLineStart(l)
                val end = if (l == endLine) spanEnd else layout.getLineEnd(l) - 1
                layout.getLineBounds(l, bounds)
                val rectF = RectF()
                rectF.left = bounds.left + layout.getPrimaryHorizontal(begin)
                rectF.right = bounds.left + layout.getPrimaryHorizontal(end)
                rectF.top = bounds.top.toFloat()
                rectF.bottom = bounds.bottom.toFloat()

                SpannablePosition(
                  span = span,
                  bounds = rectF,
                  text = spanText
                )
              }
          }
          .toList()
      }).let {
      when {
        it.isNullOrEmpty() -> null
        else -> it
      }
    }
  }
}
