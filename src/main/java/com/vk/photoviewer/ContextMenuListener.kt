/*
 * Lets an object outside the view tree answer a child view's long-press menu request.
 */
package com.vk.photoviewer

/** Takes a child's context-menu request (a long press at x, y in the child); true when it showed a menu. */
interface ContextMenuListener {
    fun showContextMenuForChild(originalView: android.view.View, x: Float, y: Float): Boolean
}
