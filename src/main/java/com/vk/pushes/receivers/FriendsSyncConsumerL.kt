/*
 * Any count this consumer receives has the same effect: it reloads friends with a true flag, then
 * refreshes the notification for the stored context and intent, also with true.
 */
package com.vk.pushes.receivers

import android.content.Context
import android.content.Intent
import com.dalsaza.lite.data.Friends
import io.reactivex.functions.Consumer

class FriendsSyncConsumerL(private val context: Context,
                           private val intent: Intent) : Consumer<Int> {

    override fun accept(friendsCount: Int) {
        this.onFriendsChanged(friendsCount)
    }

    fun onFriendsChanged(friendsCount: Int) {
        Friends.reloadFriends(true)
        NotificationActionsReceiver.instance.refresh(this.context, this.intent, true)
    }
}
