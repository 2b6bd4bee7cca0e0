/*
 * Adds an item in group 0 whose order equals its id, so items sort by id.
 */
package com.vk.core.extensions

import android.widget.PopupMenu

fun PopupMenu.addItem(id: Int, titleRes: Int) = menu.add(0, id, id, titleRes)
