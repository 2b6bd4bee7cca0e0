/*
 * A single getter, which here is named getOrientation rather than getScreenOrientation.
 */
package com.vk.navigation.markers

/** A screen that asks its host for a screen orientation (an ActivityInfo.SCREEN_ORIENTATION_* value). */
interface FragmentWithCustomOrientation {
    fun getOrientation(): Int
}
