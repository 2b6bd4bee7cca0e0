/*
 * Screens implement getScreenOrientation to hand their host an orientation as an Int.
 */
package com.vk.navigation.fragments

interface FragmentWithCustomOrientation {
    fun getScreenOrientation(): Int
}
