/*
 * Wraps a platform MenuItem and an optional tag as a list item for the super-app menu.
 */
package com.vk.superapp.items

import android.view.MenuItem
import com.vk.common.recycler.RecyclerItem

/** An entry of the super-app menu. */
class SuperAppMenuItem(private val menuItem: MenuItem, private val tag: Any?) : RecyclerItem() {
    fun getMenuItem() = menuItem

    fun getTag() = tag
}
