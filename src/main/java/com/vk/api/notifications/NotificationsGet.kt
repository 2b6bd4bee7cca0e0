/*
 * Fetches notifications and reads the response object through NotificationsGetResponse.parse.
 */
package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import com.vk.dto.notifications.NotificationsGetResponse
import org.json.JSONObject

/**
 * A page of notifications, newest first, from the cursor `from`; with lastSeenId only those newer
 * than it.
 */
class NotificationsGet(from: String?, count: Int, sinceId: Int, showBadges: Boolean, lastSeenId: Int?) :
    ApiRequest<NotificationsGetResponse>("notifications.get") {
    init {
        // A null cursor or lastSeenId leaves that parameter out. since_id is always sent, even as
        // 0, and showBadges goes as 1 or 0.
        param("start_from", from)
        param("count", count)
        param("since_id", sinceId)
        param("show_badges", if (showBadges) 1 else 0)
        param("last_seen_id", lastSeenId)
    }

    override fun parse(json: JSONObject) = NotificationsGetResponse.parse(json.getJSONObject("response"))
}
