/*
 * handleAction closes the swiped row and, when the action carries a confirm text, shows a dialog
 * first. run then picks a request by the action's type and subscribes a consumer that updates the
 * item inside the container. Every request shares a single ErrorToastConsumer, except the share
 * action, which has its own error consumer. The action's context JSON supplies all of the request
 * parameters.
 */
package com.vk.notifications

import android.content.Context
import com.dalsaza.lite.R
import com.dalsaza.lite.data.Groups
import com.vk.api.friends.FriendsAdd
import com.vk.api.friends.FriendsDelete
import com.vk.api.groups.GroupsGetById
import com.vk.api.groups.GroupsJoin
import com.vk.api.messages.MessagesSend
import com.vk.api.notifications.NotificationsHide
import com.vk.api.photos.PhotosConfirmTag
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.ui.swipes.ButtonsSwipeView
import com.vk.dto.group.Group
import com.vk.dto.notifications.NotificationAction
import com.vk.dto.notifications.NotificationItem

/**
 * Runs a notification button's action: the request its type names, with the parameters of its
 * context; the answer updates the row. An action with a "confirm" text asks first.
 */
object NotificationClickHandler {

    fun handleAction(context: Context, item: NotificationItem?, action: NotificationAction?, container: NotificationsContainer, swipeView: ButtonsSwipeView) {
        // With a null item or action nothing happens, and the row stays swiped open.
        if (item == null || action == null) return
        // The row's buttons close before any request or dialog, so the row closes even if the user
        // then cancels.
        swipeView.smoothReset()
        // optString gives an empty string for a missing key, so an action without "confirm" runs
        // at once.
        val confirm = action.context.optString("confirm")
        if (confirm.isEmpty()) {
            run(context, item, action, container)
        } else {
            VkAlertDialog.Builder(context)
                .setMessage(confirm)
                .setPositiveButton(R.string.ok, ConfirmDialogListener { run(context, item, action, container) })
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    private fun run(context: Context, item: NotificationItem, action: NotificationAction, container: NotificationsContainer) {
        val params = action.context
        val onError = ErrorToastConsumer(context)
        // An unknown type does nothing. Friend answers are mapped to true, and the flag handed to
        // ToggleResultConsumer tells accept from decline. call_api builds an ApiCallRunnable and
        // runs it at once; missing params become an empty object, and accepted defaults to true.
        when (action.type) {
            "friend_accept" -> FriendsAdd(params.optInt("user_id")).toObservable().map { true }
                .subscribe(ToggleResultConsumer(true, item, container), onError)
            "friend_decline" -> FriendsDelete(params.optInt("user_id")).toObservable().map { true }
                .subscribe(ToggleResultConsumer(false, item, container), onError)
            "group_join", "event_unsure" -> {
                // Without a "group" object, run returns without sending any request.
                val group = Group(params.optJSONObject("group") ?: return)
                // event_unsure joins with the unsure flag and records JoinType.UNSURE; group_join
                // records ACCEPT.
                val unsure = action.type == "event_unsure"
                GroupsJoin(group.id, unsure).toObservable()
                    .subscribe(JoinResultConsumer(if (unsure) Groups.JoinType.UNSURE else Groups.JoinType.ACCEPT, item, group, container), onError)
            }
            "tag_photo_accept", "tag_photo_decline" ->
                PhotosConfirmTag(params.optInt("owner_id"), params.optInt("photo_id"), params.optInt("tag_id"), action.type == "tag_photo_accept")
                    .toObservable().subscribe(PhotoTagConsumer(action, context, item, container), onError)
            "hide" -> NotificationsHide(item.id).toObservable().subscribe(ActionResultConsumer(container, action, item), onError)
            "message_send" -> MessagesSend(params.optInt("peer_id"), params.optString("message")).toObservable()
                .subscribe(ButtonUpdateConsumer(item, container), onError)
            "share" -> {
                // Both share consumers get the same text, index 0 and an empty attachment list,
                // whether the group lookup succeeds or fails.
                val text = params.optString("text")
                val attachments = ArrayList<Any>()
                // optInt gives 0 for a missing key, so a missing group_id asks for group 0.
                GroupsGetById(params.optInt("group_id")).toObservable()
                    .subscribe(PostingNavigationConsumer(0, text, attachments, context), PostingErrorConsumer(0, text, attachments, context))
            }
            "call_api" -> ApiCallRunnable(item, container, params.optString("method"), params.optJSONObject("params") ?: org.json.JSONObject(),
                params.optBoolean("accepted", true), action.text ?: "").run()
        }
    }
}
