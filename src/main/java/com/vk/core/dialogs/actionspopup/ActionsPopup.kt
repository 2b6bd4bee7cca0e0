package com.vk.core.dialogs.actionspopup

import android.view.View
import android.widget.PopupMenu

/** A popup list of actions shown under the anchor view. */
object ActionsPopup {
    class Builder(private val anchor: View, private val forceAbove: Boolean) {
        private val items = ArrayList<Pair<Int, () -> Unit>>()

        fun addItem(titleRes: Int, action: () -> Unit) = apply { items.add(titleRes to action) }

        fun show(): PopupMenu = PopupMenu(anchor.context, anchor).apply {
            items.forEachIndexed { i, item -> menu.add(0, i, i, item.first) }
            setOnMenuItemClickListener {
                items[it.itemId].second()
                true
            }
            show()
        }
    }
}
