/*
 * Starts hidden and shows itself only once setStories receives a non-empty list; an empty list
 * hides it again.
 */
package com.vk.profile.view

import android.content.Context
import android.widget.LinearLayout

/** The row of a profile owner's stories; hidden while there are none. */
open class ProfileStoriesView(context: Context) : LinearLayout(context) {
    init {
        visibility = GONE
    }

    fun setStories(stories: List<*>) {
        visibility = if (stories.isEmpty()) GONE else VISIBLE
    }
}
