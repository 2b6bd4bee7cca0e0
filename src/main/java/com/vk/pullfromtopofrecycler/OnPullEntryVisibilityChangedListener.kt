/*
 * Callback that receives whether the pull-from-top entry is now visible.
 */
package com.vk.pullfromtopofrecycler

interface OnPullEntryVisibilityChangedListener {
    fun onEntryVisibilityChanged(visible: Boolean)
}
