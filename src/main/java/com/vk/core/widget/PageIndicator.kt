/*
 * Draws one dot per page in a left-aligned row, filling the current page's dot darker; the setters
 * store the state and ask for a new layout or a redraw.
 */
package com.vk.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.vk.core.util.Screen

/** A row of dots, the current page's dot filled. */
class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = Screen.dp(3).toFloat()
    private val gap = Screen.dp(8).toFloat()
    var countOfPages = 0
        private set
    var currentPage = 0
        private set

    fun setCountOfPages(count: Int) {
        countOfPages = count
        // The width depends on the page count, so the view is measured again; a new current page
        // only needs a redraw.
        requestLayout()
        invalidate()
    }

    fun setCurrentPage(page: Int, animate: Boolean) {
        currentPage = page
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each page takes a dot's diameter plus a gap: with a 6 px radius and a 16 px gap, five
        // pages ask for 5 * (12 + 16) = 140 px wide and 13 px high.
        setMeasuredDimension(resolveSize((countOfPages * (2 * radius + gap)).toInt(), widthMeasureSpec), resolveSize((2 * radius).toInt() + 1, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until countOfPages) {
            paint.color = if (i == currentPage) Color.DKGRAY else Color.LTGRAY
            // With those numbers the centers fall at 6, 34 and 62 px, vertically centered; a
            // currentPage outside 0 until countOfPages fills no dot.
            canvas.drawCircle(radius + i * (2 * radius + gap), height / 2f, radius, paint)
        }
    }
}
