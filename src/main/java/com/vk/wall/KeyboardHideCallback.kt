/*
 * A one-shot KeyboardController listener: it unregisters itself on close and runs its callback on
 * height change.
 */
package com.vk.wall

import com.vk.core.vc.KeyboardController

class KeyboardHideCallback(private val callback: () -> Unit) : KeyboardController.Listener {
    override fun onKeyboardClosed() {
        KeyboardController.removeListener(this)
    }

    override fun onKeyboardHeightChanged(height: Int) {
        KeyboardController.removeListener(this)
        callback()
    }
}
