/*
 * Works only for adapters that implement CardWrapProvider. It insets each row on both sides by the
 * provider's offset and paints a rectangle in edgeColor behind each visible row. setEnabled turns
 * both effects off, and setDrawEdges turns off only the painting.
 */
package com.dalsaza.lite.ui.cards

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Sets the rows of a CardWrapProvider adapter in from the sides and draws their card edges. */
class CardItemDecorator(private val edgeColor: Int) : RecyclerView.ItemDecoration() {
    private var drawEdges = true
    private var enabled = true
    private val paint = Paint().apply { color = edgeColor }

    fun setDrawEdges(drawEdges: Boolean) = apply { this.drawEdges = drawEdges }

    fun setEnabled(enabled: Boolean) = apply { this.enabled = enabled }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val provider = parent.adapter as? CardWrapProvider ?: return
        val position = parent.getChildAdapterPosition(view)
        // Rows with no adapter position, such as ones being removed, get no offset.
        if (!enabled || position < 0) return
        outRect.left = provider.getItemOffset(position)
        outRect.right = provider.getItemOffset(position)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!enabled || !drawEdges || parent.adapter !is CardWrapProvider) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // onDraw paints beneath the rows, so this rectangle, one pixel taller at the top and
            // the bottom, shows only as a 1 px line above and below each row.
            canvas.drawRect(child.left.toFloat(), child.top - 1f, child.right.toFloat(), child.bottom + 1f, paint)
        }
    }
}
