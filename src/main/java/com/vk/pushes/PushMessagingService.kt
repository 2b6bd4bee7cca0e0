package com.vk.pushes

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.dalsaza.lite.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.vk.pushes.i.MessageNotificationCache
import com.vk.pushes.j.MessageNotificationHelper
import com.vk.pushes.notifications.PushNotification
import com.vk.pushes.receivers.NotificationActionsReceiver.Companion as Actions

/**
 * The push service's receiving end: a push's data becomes a posted notification whose buttons and
 * intents are NotificationActionsReceiver's actions. Data: "type" (friend_request, group_invite,
 * event_invite, photo_tag, message, link), "title", "text", the ids its actions take (user_id,
 * group_id, owner_id + photo_id + tag_id, peer_id), and optionally "url" (opened by a tap) and
 * "notification_id" (a Hide button).
 */
class PushMessagingService : FirebaseMessagingService() {

    /**
     * Turns each push into one notification. The type picks the tag, the channel and the buttons,
     * and a single id taken from the data names both the notification and its intents. Every
     * button or tap is a broadcast to this app's own package carrying the push's ids, title and
     * url. Message pushes all share one tag, gather their texts in MessageNotificationCache by id,
     * and add an inline reply and a dismiss intent.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // A push without a type is dropped.
        val type = data["type"] ?: return
        val isMessage = type == "message"
        val tag = if (isMessage) MessageNotificationHelper.TAG else type
        // The first key whose value parses as an Int wins, in the listed order. Example: user id
        // "7" and peer id "9" give 7; no parsable key gives 0.
        val id = listOf(Actions.EXTRA_USER_ID, Actions.EXTRA_GROUP_ID, Actions.EXTRA_PHOTO_ID, Actions.EXTRA_PEER_ID)
            .firstNotNullOfOrNull { data[it]?.toIntOrNull() } ?: 0

        fun action(action: String, mutable: Boolean = false): PendingIntent {
            // setPackage keeps the broadcast inside this app.
            val intent = Intent(action).setPackage(packageName).putExtra(Actions.EXTRA_PUSH_ID, id).putExtra(Actions.EXTRA_TITLE, data["title"])
            // A message's notification goes with the message badge, not by its tag.
            if (!isMessage) intent.putExtra(Actions.EXTRA_PUSH_TAG, tag)
            for (key in listOf(Actions.EXTRA_USER_ID, Actions.EXTRA_GROUP_ID, Actions.EXTRA_OWNER_ID, Actions.EXTRA_PHOTO_ID,
                    Actions.EXTRA_TAG_ID, Actions.EXTRA_NOTIFICATION_ID, Actions.EXTRA_PEER_ID)) {
                // Only values that parse as an Int are copied; any other value for these keys is
                // left out.
                data[key]?.toIntOrNull()?.let { intent.putExtra(key, it) }
            }
            data[Actions.EXTRA_URL]?.let { intent.putExtra(Actions.EXTRA_URL, it) }
            // Only the reply intent is mutable, because the system must add the typed text to it;
            // every other intent is immutable.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (mutable) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
            // The request code mixes tag, id and action, so each button of each notification gets
            // its own PendingIntent. Accept and Decline on the same friend request differ only by
            // action.
            return PendingIntent.getBroadcast(this, "$tag:$id:$action".hashCode(), intent, flags)
        }

        // Icon 0 gives a text-only button.
        fun NotificationCompat.Builder.button(title: Int, name: String) = addAction(0, getString(title), action(name))

        // For messages, the text becomes every cached text for this id, one per line, oldest
        // first. Example: two pushes for id 5, "hi" then "ok", show "hi" and "ok" on two lines.
        val text = if (isMessage) MessageNotificationCache.instance.add(id, data["text"].orEmpty()).joinToString("\n") else data["text"]
        val channel = if (isMessage) NotificationChannelsController.CHANNEL_MESSAGES else NotificationChannelsController.CHANNEL_ACTIONS
        PushNotification(this, channel, tag, id, data["title"], text) {
            when (type) {
                "friend_request" -> button(R.string.push_accept, Actions.ACTION_FRIEND_ACCEPT).button(R.string.push_decline, Actions.ACTION_FRIEND_DECLINE)
                "group_invite" -> button(R.string.push_join, Actions.ACTION_GROUP_JOIN)
                "event_invite" -> button(R.string.push_join, Actions.ACTION_GROUP_JOIN).button(R.string.push_unsure, Actions.ACTION_EVENT_UNSURE)
                "photo_tag" -> button(R.string.push_confirm, Actions.ACTION_TAG_CONFIRM).button(R.string.push_remove, Actions.ACTION_TAG_DECLINE)
                "message" -> {
                    addAction(NotificationCompat.Action.Builder(0, getString(R.string.push_reply), action(Actions.ACTION_MESSAGE_REPLY, true))
                        .addRemoteInput(RemoteInput.Builder(Actions.EXTRA_MESSAGE).setLabel(getString(R.string.push_reply)).build()).build())
                    // Swiping a message notification away sends its own dismiss action.
                    setDeleteIntent(action(Actions.ACTION_MESSAGE_DISMISS))
                }
            }
            // Hide and open-url are added for any type, but only when their keys are present in
            // the data.
            if (data.containsKey(Actions.EXTRA_NOTIFICATION_ID)) button(R.string.hide, Actions.ACTION_HIDE)
            if (data.containsKey(Actions.EXTRA_URL)) setContentIntent(action(Actions.ACTION_OPEN_URL))
        }.postNotificationFor(this)
    }
}
