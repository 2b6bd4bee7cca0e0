/*
 * Reads the owner id from the lambda on every call, and does nothing while the fragment has no
 * context.
 */
package com.vk.newsfeed.posting.item.presenter

import androidx.fragment.app.Fragment
import com.vk.newsfeed.posting.PostingFragment

/** The posting box of a wall: opens the post editor for the wall's owner. */
class PostingItemPresenter(private val fragment: Fragment, private val ownerId: () -> Int) {
    fun openPostEditor() {
        val context = fragment.context ?: return
        PostingFragment.Builder(ownerId()).go(context)
    }
}
