/*
 * Builds a platform PopupMenu at the anchor view from a list of actions and reports the action
 * chosen; dismiss closes the last popup shown and forgets it.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.popup

import android.view.View
import android.widget.PopupMenu
import com.vk.im.ui.components.common.DialogAction

/** Offers dialog actions in a popup at the anchor. */
class DialogActionsVcByPopup(private val anchor: View) {
    private var popup: PopupMenu? = null

    fun show(actions: List<DialogAction>, onClick: (DialogAction) -> Unit) {
        popup = PopupMenu(anchor.context, anchor).apply {
            // Each item's id is its index in actions, and the click listener uses that index to
            // find the action again.
            actions.forEachIndexed { i, action -> menu.add(0, i, i, action.title) }
            // Returning true marks the click as handled.
            setOnMenuItemClickListener { onClick(actions[it.itemId]); true }
            show()
        }
    }

    fun dismiss(animated: Boolean) {
        popup?.dismiss()
        popup = null
    }
}
