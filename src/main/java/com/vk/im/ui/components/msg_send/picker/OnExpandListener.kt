/*
 * Declares one callback, taking a Float, for picker rows to follow expansion.
 */
package com.vk.im.ui.components.msg_send.picker

/** A row that follows how far the picker is expanded (0 to 1). */
interface OnExpandListener {
    fun onExpandProgress(progress: Float)
}
