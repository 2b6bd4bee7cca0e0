/*
 * Returns the view group that holds the screen's toolbar, or null if there is none.
 */
package com.vk.attachpicker

import android.content.Context
import android.view.ViewGroup

/** A screen whose toolbar a host may show in a place of its own. */
interface SupportExternalToolbarContainer {
    fun getContainer(context: Context): ViewGroup?
}
