package com.vk.newsfeed.posting

import android.content.Context
import com.vk.dto.group.Group
import com.vk.navigation.Navigator

/** Opens the posting screen prefilled with a text (and the community it is posted to). */
class PostingFragmentBuilder private constructor() : Navigator(PostingFragment::class.java) {

    fun setContent(index: Int, text: String, attachments: ArrayList<*>, group: Group? = null) = apply {
        args.putInt(PostingFragment.INDEX, index)
        args.putString(PostingFragment.TEXT, text)
        args.putInt(PostingFragment.ATTACHMENTS, attachments.size)
        group?.let {
            args.putInt(PostingFragment.GROUP_ID, it.id)
            args.putString(PostingFragment.GROUP_NAME, it.name)
        }
    }

    fun navigate(context: Context) = go(context)

    companion object {
        @JvmStatic
        fun create() = PostingFragmentBuilder()
    }
}
