/*
 * The colour is read and written as an Int, through a getter and setter pair.
 */
package com.vk.navigation.markers

/** A screen whose host paints the status bar in its colour. */
interface FragmentWithCustomStatusBar {
    fun getStatusBarColor(): Int

    fun setStatusBarColor(statusBarColor: Int)
}
