/*
 * Ignores the error and still opens the posting screen with the stored index, text and
 * attachments, but without a group.
 */
package com.vk.notifications

import android.content.Context
import com.vk.newsfeed.posting.PostingFragmentBuilder
import io.reactivex.functions.Consumer

internal class PostingErrorConsumer(private val index: Int, private val text: String, private val attachments: ArrayList<*>, private val context: Context) : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        onGroupError(t)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onGroupError(e: Throwable?) {
        val builder = PostingFragmentBuilder.create()
        builder.setContent(index, text, attachments)
        builder.navigate(context)
    }
}
