package com.vk.stat.scheme

object SchemeStat {
    enum class EventScreen { STORY_ARCHIVE, STORY_VIEWER, CAMERA }
}

object SchemeStatEx {
    /** The screen's name as it goes into a ref parameter. */
    @JvmStatic
    fun toRef(screen: SchemeStat.EventScreen): String = screen.name.lowercase()
}
