package com.vk.extensions

import android.view.View

fun View.setChildClickListener(id: Int, listener: (View) -> Unit) {
    findViewById<View>(id).setOnClickListener(listener)
}
