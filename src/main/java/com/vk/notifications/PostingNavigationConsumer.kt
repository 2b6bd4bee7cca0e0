/*
 * Once a group is loaded, opens the posting screen prefilled with the stored index, text and
 * attachments plus that group, which PostingErrorConsumer leaves out.
 */
package com.vk.notifications

import android.content.Context
import com.vk.dto.group.Group
import com.vk.newsfeed.posting.PostingFragmentBuilder
import io.reactivex.functions.Consumer

internal class PostingNavigationConsumer(private val index: Int, private val text: String, private val attachments: ArrayList<*>, private val context: Context) : Consumer<Group> {

    override fun accept(t: Group?) {
        onGroupLoaded(t)
    }

    private fun onGroupLoaded(group: Group?) {
        val builder = PostingFragmentBuilder.create()
        builder.setContent(index, text, attachments, group)
        builder.navigate(context)
    }
}
