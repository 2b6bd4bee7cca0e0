/*
 * Implemented by screens; scrollToTop returns a Boolean to its caller.
 */
package com.vk.navigation

/** A screen that scrolls to its top when its menu entry is chosen again. */
interface ScrolledToTop {
    fun scrollToTop(): Boolean
}
