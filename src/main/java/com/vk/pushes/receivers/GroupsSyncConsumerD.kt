/*
 * RxJava consumer for a Boolean sync result that reacts the same way to true and false: it reloads
 * groups, then refreshes the notification for the stored context and intent.
 */
package com.vk.pushes.receivers

import android.content.Context
import android.content.Intent
import com.dalsaza.lite.data.Groups
import io.reactivex.functions.Consumer

class GroupsSyncConsumerD(
    private val context: Context,
    private val intent: Intent) : Consumer<Boolean> {

    override fun accept(syncChanged: Boolean) {
        this.onGroupsChanged(syncChanged)
    }

    fun onGroupsChanged(syncChanged: Boolean) {
        Groups.reloadGroups(true)
        NotificationActionsReceiver.instance.refresh(this.context, this.intent, true)
    }
}
