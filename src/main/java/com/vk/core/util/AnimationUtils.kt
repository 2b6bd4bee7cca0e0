package com.vk.core.util

import android.animation.TimeInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

/** The interpolators the screens share for showing and hiding things. */
object AnimationUtils {
    @JvmField val enterInterpolator: TimeInterpolator = DecelerateInterpolator()
    @JvmField val exitInterpolator: TimeInterpolator = AccelerateInterpolator()
    @JvmField val showInterpolator: TimeInterpolator = DecelerateInterpolator()
    @JvmField val hideInterpolator: TimeInterpolator = AccelerateInterpolator()
    @JvmField val fadeInterpolator: TimeInterpolator = LinearInterpolator()
}
