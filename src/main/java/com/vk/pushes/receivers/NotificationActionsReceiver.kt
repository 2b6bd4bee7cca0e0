/*
 * Routes each button intent by its action string to one API request, reading the ids the request
 * needs from the intent's extras. Every request is subscribed with a success and an error
 * consumer, each built from the same context and intent. Message replies, dismissals and links are
 * handled inline instead. The public members refresh, handleAction and logError are the steps an
 * outcome can take: repost the notification as done, cancel it, or log and show the error. The
 * work runs on the companion's shared instance, not on the receiver the system creates for each
 * broadcast.
 */
package com.vk.pushes.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.RemoteInput
import com.dalsaza.lite.R
import com.vk.api.base.ApiUtils
import com.vk.api.friends.FriendsAdd
import com.vk.api.friends.FriendsDelete
import com.vk.api.groups.GroupsJoin
import com.vk.api.messages.MessagesSend
import com.vk.api.notifications.NotificationsHide
import com.vk.api.photos.PhotosConfirmTag
import com.vk.core.util.ToastUtils
import com.vk.log.L
import com.vk.notifications.NotificationsFragment
import com.vk.pushes.NotificationChannelsController
import com.vk.pushes.notifications.PushNotification
import kotlin.jvm.internal.Ref

/**
 * Takes the intents of a push notification's action buttons: runs the action's request, then
 * shows its outcome in the notification (tag EXTRA_PUSH_TAG, id EXTRA_PUSH_ID) and reloads the
 * notifications tab.
 */
class NotificationActionsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The subscriptions below finish after onReceive returns, so they are given the
        // application context, which outlives this call.
        instance.onAction(context.applicationContext, intent)
    }

    private fun onAction(context: Context, intent: Intent) {
        // An action that matches no branch does nothing. A missing int extra reads as 0, and that
        // 0 is what the request receives.
        when (intent.action) {
            ACTION_FRIEND_ACCEPT -> FriendsAdd(intent.getIntExtra(EXTRA_USER_ID, 0)).toObservable()
                .subscribe(FriendsSyncConsumer(context, intent), ReceiverErrorConsumerR(context, intent))
            ACTION_FRIEND_DECLINE -> FriendsDelete(intent.getIntExtra(EXTRA_USER_ID, 0)).toObservable()
                .subscribe(FriendsSyncConsumerL(context, intent), ReceiverErrorConsumerV(context, intent))
            ACTION_GROUP_JOIN -> GroupsJoin(intent.getIntExtra(EXTRA_GROUP_ID, 0), false).toObservable()
                .subscribe(GroupsSyncConsumerD(context, intent), ReceiverErrorConsumerB(context, intent))
            // This is the same request as a group join, but with its flag argument set to true.
            ACTION_EVENT_UNSURE -> GroupsJoin(intent.getIntExtra(EXTRA_GROUP_ID, 0), true).toObservable()
                .subscribe(GroupsSyncConsumerO(context, intent), ReceiverErrorConsumerE(context, intent))
            ACTION_TAG_CONFIRM, ACTION_TAG_DECLINE -> {
                // One request serves both tag buttons. confirm is true only for TAG_CONFIRM, and
                // it also picks which consumer pair receives the result.
                val confirm = intent.action == ACTION_TAG_CONFIRM
                PhotosConfirmTag(intent.getIntExtra(EXTRA_OWNER_ID, 0), intent.getIntExtra(EXTRA_PHOTO_ID, 0), intent.getIntExtra(EXTRA_TAG_ID, 0), confirm)
                    .toObservable().subscribe(
                        if (confirm) ReceiverAccessConsumerF(context, intent) else ReceiverAccessConsumerH(context, intent),
                        if (confirm) ReceiverErrorConsumerG(context, intent) else ReceiverErrorConsumerI(context, intent))
            }
            ACTION_HIDE -> NotificationsHide(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)).toObservable()
                .subscribe(ReceiverRefreshConsumerU(context, intent), ReceiverErrorConsumerK(context, intent))
            ACTION_MESSAGE_REPLY -> {
                // This flag is shared with the cleanup task and is set to true only on success,
                // before cleanup runs.
                val sent = Ref.BooleanRef()
                val cleanup = NotificationCleanupTask(context, intent, sent, intent.getIntExtra(EXTRA_PUSH_ID, 0))
                // The reply text comes from the notification's inline input under EXTRA_MESSAGE.
                // With no input results or no such key, an empty string is sent.
                MessagesSend(intent.getIntExtra(EXTRA_PEER_ID, 0), (RemoteInput.getResultsFromIntent(intent)?.getCharSequence(EXTRA_MESSAGE) ?: "").toString()).toObservable()
                    .subscribe({
                        sent.element = true
                        cleanup.run()
                    }, {
                        // On failure the error consumer runs first, then cleanup runs with the
                        // flag still false, so cleanup runs once on either path.
                        ReceiverErrorConsumerM(context, intent).accept(it)
                        cleanup.run()
                    })
            }
            // Dismissing sends nothing. Cleanup runs at once with a fresh flag that stays false.
            ACTION_MESSAGE_DISMISS -> NotificationCleanupTask(context, intent, Ref.BooleanRef(), intent.getIntExtra(EXTRA_PUSH_ID, 0)).run()
            ACTION_OPEN_URL -> {
                // The handler gets onOpened or onError, never both, because onOpened runs only
                // after startActivity returns.
                val callback = OpenCallbackHandler(context, intent)
                try {
                    // NEW_TASK is needed to start an activity from a non-activity context. A
                    // missing EXTRA_URL or no app able to view the link throws, and the exception
                    // lands in onError.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra(EXTRA_URL)))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    callback.onOpened()
                } catch (e: Exception) {
                    callback.onError(e)
                }
            }
        }
    }

    /** After an action: when done, the tagged notification tells so; the notifications tab reloads. */
    fun refresh(context: Context, intent: Intent, done: Boolean) {
        // The done text is posted only on success and only when the intent carries a tag, but the
        // tab reloads in every case. For example, done=true with tag "friend" and id 7 reposts
        // under ("friend", 7), so the done text replaces the push.
        if (done && intent.hasExtra(EXTRA_PUSH_TAG)) {
            // The repost always uses the actions channel, and its title is taken from EXTRA_TITLE
            // so the replacement keeps the push's heading.
            PushNotification(context, NotificationChannelsController.CHANNEL_ACTIONS, intent.getStringExtra(EXTRA_PUSH_TAG),
                intent.getIntExtra(EXTRA_PUSH_ID, 0), intent.getStringExtra(EXTRA_TITLE), context.getString(R.string.push_action_done))
                .postNotificationFor(context)
        }
        NotificationsFragment.refresh()
    }

    /** The action is taken: its notification goes away (and the notifications tab reloads). */
    fun handleAction(context: Context, intent: Intent, reloadList: Boolean = true) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels by the same tag and id the push was posted with. A missing tag reads as null and
        // a missing id as 0, so then only a notification posted with those values is removed.
        manager.cancel(intent.getStringExtra(EXTRA_PUSH_TAG), intent.getIntExtra(EXTRA_PUSH_ID, 0))
        // Passing reloadList false cancels the notification without reloading the tab.
        if (reloadList) NotificationsFragment.refresh()
    }

    /**
     * Logs the failure with the action name, then toasts the message ApiUtils gives for the error.
     */
    fun logError(context: Context, intent: Intent, error: Throwable) {
        L.error("push action ${intent.action} failed", error)
        ToastUtils.showMessage(ApiUtils.getErrorMessage(context, error))
    }

    companion object {
        /**
         * Button intents must carry one of these strings to reach the matching branch of onAction.
         * They are compared by equality.
         */
        const val ACTION_FRIEND_ACCEPT = "com.dalsaza.lite.push.FRIEND_ACCEPT"
        const val ACTION_FRIEND_DECLINE = "com.dalsaza.lite.push.FRIEND_DECLINE"
        const val ACTION_GROUP_JOIN = "com.dalsaza.lite.push.GROUP_JOIN"
        const val ACTION_EVENT_UNSURE = "com.dalsaza.lite.push.EVENT_UNSURE"
        const val ACTION_TAG_CONFIRM = "com.dalsaza.lite.push.TAG_CONFIRM"
        const val ACTION_TAG_DECLINE = "com.dalsaza.lite.push.TAG_DECLINE"
        const val ACTION_HIDE = "com.dalsaza.lite.push.HIDE"
        const val ACTION_MESSAGE_REPLY = "com.dalsaza.lite.push.MESSAGE_REPLY"
        const val ACTION_MESSAGE_DISMISS = "com.dalsaza.lite.push.MESSAGE_DISMISS"
        const val ACTION_OPEN_URL = "com.dalsaza.lite.push.OPEN_URL"

        /**
         * These keys must match the ones used when the button intents were built. A key that
         * differs makes the value read as 0 or null.
         */
        const val EXTRA_PUSH_TAG = "push_tag"
        const val EXTRA_PUSH_ID = "push_id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_USER_ID = "user_id"
        const val EXTRA_GROUP_ID = "group_id"
        const val EXTRA_OWNER_ID = "owner_id"
        const val EXTRA_PHOTO_ID = "photo_id"
        const val EXTRA_TAG_ID = "tag_id"
        const val EXTRA_NOTIFICATION_ID = "notification_id"
        const val EXTRA_PEER_ID = "peer_id"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_URL = "url"

        /**
         * The single object that onReceive forwards to. The receivers the system creates keep no
         * state of their own.
         */
        @JvmStatic
        val instance = NotificationActionsReceiver()
    }
}
