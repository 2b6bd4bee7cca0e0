package com.vk.stat.scheme

object SchemeStatEx {
    /** The screen's name as a referrer ("profile"). */
    @JvmStatic
    fun toScreenRef(screen: SchemeStat.EventScreen) = screen.name.lowercase()
}
