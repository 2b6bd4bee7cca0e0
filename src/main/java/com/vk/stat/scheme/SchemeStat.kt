/*
 * Holds the screens events refer to, and an event item that names an object by type, id, owner and
 * URL; USER is its only type.
 */
package com.vk.stat.scheme

/** Types of the app's statistics events. */
object SchemeStat {
    enum class EventScreen { PROFILE, STORY_ARCHIVE, STORY_VIEWER, CAMERA, LIVE_ATTACH_ACTION_LINK_LIST, IM_CONVERSATION_FRIENDS_ADD }

    class EventItem(val type: Type, val id: Int?, val ownerId: Int?, val url: String?) {
        enum class Type { USER }
    }
}
