package com.vk.core.vc

/** Tells its listeners when the soft keyboard opens and closes. */
object KeyboardController {
    interface Listener {
        fun onKeyboardOpen(height: Int) {}
        fun onKeyboardClose() {}
    }

    private val listeners = ArrayList<Listener>()

    @JvmStatic
    fun addListener(listener: Listener) {
        if (listener !in listeners) listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun notifyKeyboardOpen(height: Int) = listeners.toList().forEach { it.onKeyboardOpen(height) }

    @JvmStatic
    fun notifyKeyboardClose() = listeners.toList().forEach { it.onKeyboardClose() }
}
