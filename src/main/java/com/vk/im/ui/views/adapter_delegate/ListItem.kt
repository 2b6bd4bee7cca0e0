/*
 * Gives every list row an id, by default its hash code.
 */
package com.vk.im.ui.views.adapter_delegate

/** A row of a DelegationAdapter; its id stays the same while it shows the same thing. */
interface ListItem {
    fun getItemId(): Long = hashCode().toLong()
}
