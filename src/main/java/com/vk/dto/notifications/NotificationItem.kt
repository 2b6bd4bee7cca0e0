/*
 * Parses a notification tree from JSON: NotificationItem.parse reads the item and its optional
 * buttons, each button reads its optional action, and an action may carry a response that
 * NotificationItem.parse reads again as a full item. Empty strings become null for the item's
 * type, header and text, a button's style, and an action's type and text. After parsing, only
 * expanded and status change, status through setStatus with a Status built from either a text
 * resource or a plain text.
 */
package com.vk.dto.notifications

import org.json.JSONObject

/** One notification: what it says, when, its action buttons and the status an action left on it. */
class NotificationItem(
    val id: Int,
    val type: String?,
    val time: Int,
    val header: String?,
    val text: String?,
    val transferId: Int,
    val actionButtons: NotificationActionButtons?
) {
    var expanded = false
    var status: Status? = null
        private set

    fun setStatus(status: Status) {
        this.status = status
    }

    /** Shown on the row in place of its buttons: an icon with a text (a string resource or a text). */
    class Status private constructor(val iconRes: Int, val textRes: Int, val text: String?) {
        /**
         * The resource form leaves text null and the plain-text form leaves textRes 0; these two
         * are the only ways to build a Status.
         */
        constructor(iconRes: Int, textRes: Int) : this(iconRes, textRes, null)
        constructor(iconRes: Int, text: String) : this(iconRes, 0, text)
    }

    companion object {
        @JvmStatic
        fun parse(json: JSONObject): NotificationItem = NotificationItem(
            json.optInt("id"),
            json.optString("type").ifEmpty { null },
            json.optInt("time"),
            json.optString("header").ifEmpty { null },
            json.optString("text").ifEmpty { null },
            json.optInt("transfer_id"),
            json.optJSONObject("action_buttons")?.let { NotificationActionButtons.parse(it) }
        )
    }
}

/**
 * Left and right groups of buttons; a group whose key is missing is null, not an empty list.
 */
class NotificationActionButtons(val leftButtons: List<NotificationButton>?, val rightButtons: List<NotificationButton>?) {
    companion object {
        fun parse(json: JSONObject): NotificationActionButtons = NotificationActionButtons(buttons(json, "left"), buttons(json, "right"))

        private fun buttons(json: JSONObject, key: String) = json.optJSONArray(key)?.let { array ->
            (0 until array.length()).map { NotificationButton.parse(array.getJSONObject(it)) }
        }
    }
}

class NotificationButton(val title: String?, val style: String?, val action: NotificationAction?) {
    companion object {
        /**
         * A missing title stays an empty string, while a missing style becomes null and a missing
         * action stays null.
         */
        fun parse(json: JSONObject): NotificationButton = NotificationButton(
            json.optString("title"),
            json.optString("style").ifEmpty { null },
            json.optJSONObject("action")?.let { NotificationAction.parse(it) }
        )
    }
}

/**
 * What a button does: its type names the request, context holds that request's parameters, text
 * the status it leaves, and response the notification that replaces the row afterwards.
 */
class NotificationAction(val type: String?, val context: JSONObject, val text: String?, val response: NotificationItem?) {
    companion object {
        /**
         * context falls back to a new empty JSONObject, so it is never null; response recurses
         * into NotificationItem.parse.
         */
        fun parse(json: JSONObject): NotificationAction = NotificationAction(
            json.optString("type").ifEmpty { null },
            json.optJSONObject("context") ?: JSONObject(),
            json.optString("text").ifEmpty { null },
            json.optJSONObject("response")?.let { NotificationItem.parse(it) }
        )
    }
}
