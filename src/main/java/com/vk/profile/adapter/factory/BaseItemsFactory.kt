/*
 * Section groups rows and points each row back to itself, so the decorations can find the last row
 * of each group. SpaceItem is a blank row of a given height. The two decorations read the current
 * rows through a supplier on every pass, so they follow changes to the list.
 */
package com.vk.profile.adapter.factory

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.core.util.Screen
import com.vk.profile.adapter.BaseInfoItem

object BaseItemsFactory {
    /** Rows that belong together; addTo puts the section's top padding into a list. */
    class Section(private val items: List<BaseInfoItem>) {
        private var padding = 0

        init {
            // Each row's section is overwritten here; the divider and the milkshake insets both
            // depend on this link.
            items.forEach { it.section = this }
        }

        fun setSectionPadding(padding: Int) {
            this.padding = padding
        }

        fun getItems() = items

        /**
         * Compared by identity. An empty section has no last row, so this returns false.
         */
        fun isLast(item: BaseInfoItem) = items.lastOrNull() === item

        fun addTo(list: MutableList<BaseInfoItem>) {
            // Adds a SpaceItem of the padding height, and nothing when padding is zero.
            if (padding > 0) list.add(SpaceItem(padding))
        }
    }

    class SpaceItem(val height: Int) : BaseInfoItem() {
        /**
         * Every SpaceItem shares type 0, so their holders are reused, and the height is applied at
         * bind time.
         */
        override fun getViewType() = 0

        override fun createViewHolder(parent: ViewGroup): RecyclerHolder<SpaceItem> = object : RecyclerHolder<SpaceItem>(View(parent.context), parent) {
            override fun onBind(item: SpaceItem) {
                // New layout params on every bind, because a recycled view may still carry another
                // row's height.
                itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, item.height)
            }
        }
    }

    /** Draws a divider under the last row of each section. */
    @JvmStatic
    fun setupDecorations(recyclerView: RecyclerView, items: () -> List<BaseInfoItem>) {
        // The paint is made once per decoration, in the card_edge color.
        val paint = Paint().apply { color = ContextCompat.getColor(recyclerView.context, R.color.card_edge) }
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    // items() is read for every child so the latest list is used. Positions
                    // outside it, such as -1 for a view being removed, are skipped.
                    val item = items().getOrNull(parent.getChildAdapterPosition(child)) ?: continue
                    if (item.section?.isLast(item) == true) {
                        // A one-pixel line just below the child's bottom edge, across its full
                        // width.
                        canvas.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), child.bottom + 1f, paint)
                    }
                }
            }
        })
    }

    /** Sets the rows of sections in from the sides. */
    @JvmStatic
    fun setupMilkshakeDecorations(recyclerView: RecyclerView, items: () -> List<BaseInfoItem>) {
        // 12dp is converted to pixels once, when the decoration is set up.
        val inset = Screen.dp(12)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val item = items().getOrNull(parent.getChildAdapterPosition(view)) ?: return
                // Rows outside a section keep zero offsets. Rows inside one are inset 12dp on the
                // left and right, with no vertical change.
                if (item.section != null) outRect.set(inset, 0, inset, 0)
            }
        })
    }
}
