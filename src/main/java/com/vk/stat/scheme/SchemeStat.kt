package com.vk.stat.scheme

/** Types of the app's statistics events. */
object SchemeStat {
    enum class EventScreen { PROFILE }

    class EventItem(val type: Type, val id: Int?, val ownerId: Int?, val url: String?) {
        enum class Type { USER }
    }
}
