package com.vk.core.vc

/** The soft keyboard's state as the host activity reports it, and who listens to it. */
object KeyboardController {
    interface Listener {
        fun onKeyboardClosed()
        fun onKeyboardHeightChanged(height: Int)
    }

    private val listeners = ArrayList<Listener>()
    private var height = 0

    @JvmStatic
    fun isKeyboardVisible() = height > 0

    @JvmStatic
    fun getKeyboardHeight() = height

    @JvmStatic
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** Called by the host when the keyboard's height changes (0 = closed). */
    @JvmStatic
    fun onHeightChanged(newHeight: Int) {
        height = newHeight
        for (l in ArrayList(listeners)) if (newHeight == 0) l.onKeyboardClosed() else l.onKeyboardHeightChanged(newHeight)
    }
}
