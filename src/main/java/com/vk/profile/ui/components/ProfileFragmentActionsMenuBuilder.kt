package com.vk.profile.ui.components

import android.view.View
import android.widget.PopupMenu
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.stories.StoriesController

/**
 * The profile's actions menu at the anchor: the items that apply to this page (own or another's,
 * friend or not, blocked or not), each handed to its on...Click.
 */
open class ProfileFragmentActionsMenuBuilder(private val anchor: View, private val profile: ExtendedUserProfile?, private val uid: Int) {
    private val items = ArrayList<Pair<Int, () -> Unit>>()

    open fun onCopyLinkClick() {}
    open fun onShareClick() {}
    open fun onNotificationsClick() {}
    open fun onFavoriteClick() {}
    open fun onQrClick() {}
    open fun onFeedHiddenClick() {}
    open fun onBlockClick() {}
    open fun onRemoveFriendClick() {}
    open fun onExpertCardClick() {}
    open fun onMemoriesClick() {}
    open fun onReportClick() {}
    open fun onStoriesArchiveClick() {}
    open fun onStatsClick() {}

    fun setup() {
        items.clear()
        val own = uid == VKAccountManager.getCurrent().uid
        items.add(R.string.profile_copy_link to ::onCopyLinkClick)
        items.add(R.string.profile_share to ::onShareClick)
        items.add(R.string.profile_qr to ::onQrClick)
        if (own) {
            items.add(R.string.profile_memories to ::onMemoriesClick)
            items.add(R.string.profile_stats to ::onStatsClick)
            if (StoriesController.isArchiveAvailable()) items.add(R.string.profile_stories_archive to ::onStoriesArchiveClick)
        } else {
            items.add(R.string.profile_notifications to ::onNotificationsClick)
            items.add(R.string.profile_favorite to ::onFavoriteClick)
            items.add(R.string.profile_feed_hidden to ::onFeedHiddenClick)
            if (profile?.friendStatus == 3) items.add(R.string.profile_remove_friend to ::onRemoveFriendClick)
            items.add((if (profile?.blacklisted == true) R.string.profile_unblock_menu else R.string.profile_block) to ::onBlockClick)
            items.add(R.string.profile_expert_card to ::onExpertCardClick)
            items.add(R.string.profile_report to ::onReportClick)
        }
    }

    fun show() {
        val popup = PopupMenu(anchor.context, anchor)
        items.forEachIndexed { i, item -> popup.menu.add(0, i, i, item.first) }
        popup.setOnMenuItemClickListener { items[it.itemId].second(); true }
        popup.show()
    }
}
