/*
 * Draws a divider under each row for which provider.isGiftPosition is true. getItemOffsets
 * reserves thickness plus spacing below such rows. onDraw paints the line starting half the
 * spacing below the row, running between the parent's padding plus the insets.
 */
package com.dalsaza.lite.ui.decorations

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.themes.VKThemeHelper

/**
 * A line in the theme's colour under each row the provider names, inset from both sides
 * (setInsets) and with margins around the line (setMargins: left and right).
 */
class BottomDividerDecoration(private val provider: Provider, private val thickness: Int, colorAttr: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {
    interface Provider {
        fun isGiftPosition(position: Int): Boolean
    }

    private val paint = Paint().apply { color = VKThemeHelper.resolveColor(colorAttr) }
    private var leftInset = 0
    private var rightInset = 0

    fun setInsets(left: Int, right: Int) {
        leftInset = left
        rightInset = right
    }

    fun getLeftInset() = leftInset

    fun getRightInset() = rightInset

    fun setMargins(left: Int, right: Int) = setInsets(left, right)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With thickness 1 and spacing 16, such a row gets 17 px of room below it.
        if (provider.isGiftPosition(parent.getChildAdapterPosition(view))) outRect.bottom = thickness + spacing
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The provider must accept -1, which getChildAdapterPosition returns for a row with no
            // adapter position.
            if (!provider.isGiftPosition(parent.getChildAdapterPosition(child))) continue
            // With spacing 16 and thickness 1, the line runs from 8 to 9 px below the row, inside
            // the 17 px that getItemOffsets reserved.
            val top = child.bottom + spacing / 2f
            canvas.drawRect(parent.paddingLeft + leftInset.toFloat(), top, parent.width - parent.paddingRight - rightInset.toFloat(), top + thickness, paint)
        }
    }
}
