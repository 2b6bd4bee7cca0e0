/*
 * Reads a notifications page: each item's notification, the next cursor (null when empty),
 * counters kept as whatever Number the JSON holds, and the last-seen mark.
 */
package com.vk.dto.notifications

import org.json.JSONObject

/** A page of notifications with the counters and the read mark the server sends along. */
class NotificationsGetResponse(
    val items: List<NotificationsResponseItem>,
    val nextFrom: String?,
    val refreshInterval: Number?,
    val notificationsCount: Number?,
    val friendRequestsCount: Number?,
    val analyticsInfo: String?,
    val lastSeenId: Int?,
    val lastSeenTime: Int?
) {
    class NotificationsResponseItem(val notification: NotificationItem?)

    companion object {
        fun parse(json: JSONObject): NotificationsGetResponse {
            val items = json.optJSONArray("items")
            // The last-seen fields are null unless the JSON value is held as an Int; analyticsInfo
            // is the string form of any value present.
            return NotificationsGetResponse(
                (0 until (items?.length() ?: 0)).map {
                    // items is dereferenced only when non-null, as a null array gives an empty
                    // range; an item without a notification object keeps a null notification.
                    NotificationsResponseItem(items!!.getJSONObject(it).optJSONObject("notification")?.let { n -> NotificationItem.parse(n) })
                },
                json.optString("next_from").ifEmpty { null },
                json.opt("refresh_interval") as? Number,
                json.opt("notifications_count") as? Number,
                json.opt("friend_requests_count") as? Number,
                json.opt("analytics_info")?.toString(),
                json.opt("last_seen_id") as? Int,
                json.opt("last_seen_time") as? Int
            )
        }
    }
}
