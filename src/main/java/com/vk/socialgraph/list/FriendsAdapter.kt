/*
 * Keeps one flat list where each add() appends a network header followed by its users, so sections
 * stack in the order providers finish. Headers use the platform's simple_list_item_1 layout, whose
 * root is a TextView. Users use a FriendHolder, whose icon either subscribes to the user through
 * ExecuteSetSubscriptionStatus, updating the profile and its row on success, or opens a chat.
 */
package com.vk.socialgraph.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.UserHolder
import com.vk.api.execute.ExecuteSetSubscriptionStatus
import com.vk.common.links.openChat
import com.vk.core.extensions.withProgress
import com.vk.dto.user.UserProfile
import com.vk.profile.ui.BaseProfileFragment

/** The users found through other networks, each network's under its header. */
class FriendsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<Item>()

    fun add(header: Item.ServiceHeader, users: List<Item.User>) {
        items.add(header)
        items.addAll(users)
        // Everything is rebound, since add() is the only change ever made to the rows.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * View type 0 is a header and 1 is a user; onCreateViewHolder picks holders by the same
     * numbers.
     */
    override fun getItemViewType(position: Int) = if (items[position] is Item.ServiceHeader) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == 0) {
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}
    } else {
        FriendHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A header's holder view is the TextView itself, so the cast holds, and user rows always
        // get a FriendHolder.
        when (val item = items[position]) {
            is Item.ServiceHeader -> (holder.itemView as TextView).setText(item.serviceType.title)
            is Item.User -> (holder as FriendHolder).bind(item.profile)
        }
    }

    /** A found user: a tap opens the profile; the icon adds the user to friends, or opens the chat with a friend. */
    private inner class FriendHolder(parent: ViewGroup) : UserHolder<UserProfile>(parent, R.layout.friends_list_item, false, false, false) {
        private val statusIcon = itemView.findViewById<ImageView>(R.id.friend_status_label)

        init {
            setClickListener { BaseProfileFragment.Builder(item.uid).open(itemView.context) }
            statusIcon.setOnClickListener {
                // The profile is captured before the request, so the callback updates the profile
                // that was tapped even if this holder is rebound in the meantime.
                val profile = item
                if (!profile.isSubscribed) {
                    ExecuteSetSubscriptionStatus.create(profile.uid, true).toObservable()
                        .withProgress(itemView.context)
                        .subscribe({
                            // This changes the shared profile object, then finds its row by
                            // identity so bindProfile redraws the icon.
                            profile.friendStatus = if (profile.friendStatus == 2) 3 else 1
                            profile.isSubscribed = true
                            notifyItemChanged(items.indexOfFirst { it is Item.User && it.profile === profile })
                        }, { })
                } else if (profile.isFriend()) {
                    itemView.context.openChat(profile.uid, false, 0)
                }
            }
        }

        override fun bindProfile(profile: UserProfile) {
            super.bindProfile(profile)
            subtitle.text = profile.info
            // INVISIBLE rather than GONE keeps the icon's space. A subscribed non-friend shows no
            // icon, so taps on it do nothing.
            statusIcon.visibility = if (profile.isSubscribed && !profile.isFriend()) View.INVISIBLE else View.VISIBLE
            statusIcon.setImageResource(if (profile.isFriend()) R.drawable.ic_message else R.drawable.ic_user_add)
            statusIcon.contentDescription = getString(if (profile.isFriend()) R.string.btn_open_chat_to else R.string.list_add_on_friends)
        }
    }
}
