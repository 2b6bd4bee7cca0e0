/*
 * Builder collects labels with their actions, and build turns them into a PopupMenu anchored at
 * the view. Each item's id and order are its index in the list, so the click listener finds the
 * action by id. The listener returns true to mark the click handled.
 */
package com.vk.core.dialogs.actionspopup

import android.view.View
import android.widget.PopupMenu

/** A small menu of actions shown at a view. */
class ActionsPopup private constructor(private val menu: PopupMenu) {
    fun show() = menu.show()

    class Builder(private val anchor: View, private val withIcons: Boolean, private val colorAttr: Int) {
        private val items = ArrayList<Pair<String, () -> Unit>>()

        constructor(anchor: View, withIcons: Boolean) : this(anchor, withIcons, 0)

        fun addItem(textRes: Int, action: () -> Unit) = addItem(textRes, null, action)

        fun show() = build().show()

        // Resolves the string resource right away, through the anchor's context.
        fun addItem(textRes: Int, icon: Int?, action: () -> Unit) = addTextItem(anchor.context.getString(textRes), icon, action)

        fun addTextItem(text: String, icon: Int?, action: () -> Unit) = apply { items.add(text to action) }

        fun isEmpty() = items.isEmpty()

        fun build(): ActionsPopup {
            val menu = PopupMenu(anchor.context, anchor)
            items.forEachIndexed { i, item -> menu.menu.add(0, i, i, item.first) }
            menu.setOnMenuItemClickListener { items[it.itemId].second(); true }
            return ActionsPopup(menu)
        }
    }
}
