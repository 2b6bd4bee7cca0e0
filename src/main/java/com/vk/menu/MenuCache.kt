/*
 * Holds one menu in a volatile field, so a menu put on one thread is seen by reads on any other
 * thread.
 */
package com.vk.menu

import com.vk.dto.menu.widgets.SuperAppWidget

/** The last super-app menu shown, for redraws without asking the server. */
object MenuCache {
    class Menu(private val widgets: List<SuperAppWidget>) {
        fun getWidgets() = widgets
    }

    @Volatile
    private var menu: Menu? = null

    /**
     * Null until the first putMenu; each put replaces the previous menu.
     */
    @JvmStatic
    fun getMenu() = menu

    @JvmStatic
    fun putMenu(menu: Menu) {
        this.menu = menu
    }
}
