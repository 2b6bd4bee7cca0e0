package com.vk.core.util

import android.app.Activity
import android.view.ViewGroup

/** The keyboard workaround for an activity's content view: AndroidBug5497WindowWorkaround on its window. */
class AndroidBug5497Workaround private constructor(private val workaround: AndroidBug5497WindowWorkaround) {
    fun detach() = workaround.detach()

    companion object {
        @JvmStatic
        fun attach(activity: Activity?): AndroidBug5497Workaround? {
            val content = activity?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) ?: return null
            return AndroidBug5497Workaround(AndroidBug5497WindowWorkaround(activity.window, content).apply { attach() })
        }
    }
}
