package com.vk.extensions

import android.view.View

fun View.setChildClickListener(id: Int, listener: (View) -> Unit) {
    findViewById<View>(id).setOnClickListener(listener)
}

/** The listener's answer tells whether it consumed the long click. */
fun View.setLongClickListener(listener: () -> Boolean) = setOnLongClickListener { listener() }
