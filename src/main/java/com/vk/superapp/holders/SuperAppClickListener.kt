/*
 * A fun interface, so a lambda can implement it, as SuperAppFragment's click does.
 */
package com.vk.superapp.holders

import com.vk.superapp.items.SuperAppMenuItem

fun interface SuperAppClickListener {
    fun onItemClick(item: SuperAppMenuItem, tag: Any?, itemId: Int)
}
