package com.vk.core.extensions

import android.view.View

/** The same padding on every side. */
fun View.applyPadding(padding: Int) = setPadding(padding, padding, padding, padding)
