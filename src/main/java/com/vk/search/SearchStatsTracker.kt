/*
 * Sends one "search_action" analytics event for each tracked action. The action is sent as its
 * lowercase name, so OPEN_APP becomes "open_app", and the query, position, object type, uid and
 * track code go along as parameters.
 */
package com.vk.search

import com.dalsaza.lite.data.Analytics

/** Reports what the user does with search results. */
object SearchStatsTracker {
    enum class Action { OPEN_APP, TAP, JOIN_GROUP, ADD_FRIENDS, SEND_MESSAGE }

    fun track(action: Action, query: String?, position: Int, objectType: String, uid: Int, trackCode: String?) {
        Analytics.event("search_action").addParam("action", action.name.lowercase()).addParam("query", query)
            .addParam("position", position).addParam("object_type", objectType).addParam("uid", uid)
            .addParam("track_code", trackCode).commit()
    }
}
