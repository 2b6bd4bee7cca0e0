/*
 * Sets the lambda as the view's click listener, replacing any earlier one.
 */
package com.vk.core.extensions

import android.view.View

fun View.setClickListener(listener: (View) -> Unit) = setOnClickListener(listener)
