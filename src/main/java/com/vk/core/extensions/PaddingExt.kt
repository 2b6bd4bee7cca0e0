/*
 * Changes only the bottom padding and keeps the other three sides as they are.
 */
package com.vk.core.extensions

import android.view.View

fun View.setPaddingBottom(bottom: Int) = setPadding(paddingLeft, paddingTop, paddingRight, bottom)
