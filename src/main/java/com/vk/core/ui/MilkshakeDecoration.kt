/*
 * Sets each row's left and right offsets from the Provider section that owns the row.
 */
package com.vk.core.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.ui.adapters.CardMergeAdapter

/** Spaces the rows of the milkshake style by the insets their Provider section gives. */
class MilkshakeDecoration : RecyclerView.ItemDecoration() {
    private var adapter: RecyclerView.Adapter<*>? = null

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Negative when the view has no adapter position, such as while it is being removed; such
        // rows get no offsets.
        if (position < 0) return
        var section = adapter
        var local = position
        (section as? CardMergeAdapter)?.let {
            section = it.getSectionAdapter(position)
            local = it.getPositionInSection(position)
        }
        (section as? Provider)?.let {
            outRect.left = it.getLeftInset(local)
            outRect.right = it.getRightInset(local)
        }
    }
}
