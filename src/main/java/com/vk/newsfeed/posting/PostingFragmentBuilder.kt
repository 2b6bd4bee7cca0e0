/*
 * Obtained through create(); setContent fills the args, and navigate then opens the posting
 * screen.
 */
package com.vk.newsfeed.posting

import android.content.Context
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.dto.group.Group
import com.vk.navigation.Navigator

/** Opens the posting screen prefilled with a text, on the community's wall or else the user's own. */
class PostingFragmentBuilder private constructor() : Navigator(PostingFragment::class.java) {

    fun setContent(@Suppress("UNUSED_PARAMETER") index: Int, text: String, @Suppress("UNUSED_PARAMETER") attachments: ArrayList<*>, group: Group? = null) = apply {
        // A community is addressed by its negated id, so group 42 gives owner_id -42; without a
        // group, the current user's uid is used.
        args.putInt("owner_id", group?.let { -it.id } ?: VKAccountManager.getCurrent().uid)
        args.putString("text", text)
    }

    fun navigate(context: Context) = go(context)

    companion object {
        @JvmStatic
        fun create() = PostingFragmentBuilder()
    }
}
