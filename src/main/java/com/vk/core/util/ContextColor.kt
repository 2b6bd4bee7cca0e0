@file:JvmName("ContextColor")

package com.vk.core.util

import android.content.Context
import androidx.core.content.ContextCompat
import com.dalsaza.lite.R

/** Colour ids the code writes as numbers, joined to the colours that stand for them (aapt numbers colours itself). */
private val colorIds = mapOf(2131099723 to R.color.cover_blackout)

fun Context.color(resId: Int) = ContextCompat.getColor(this, colorIds[resId] ?: resId)
