/*
 * Small view helpers; onClick on a null view does nothing.
 */
package com.vk.extensions

import android.view.View

fun View?.onClick(action: (View) -> Unit) {
    this?.setOnClickListener { action(it) }
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
