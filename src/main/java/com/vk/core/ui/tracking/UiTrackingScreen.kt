package com.vk.core.ui.tracking

import com.vk.stat.scheme.SchemeStat

/** The screen a statistics event is about, with the item it shows. */
class UiTrackingScreen(val screen: SchemeStat.EventScreen) {
    var item: SchemeStat.EventItem? = null
        private set

    fun setItem(item: SchemeStat.EventItem) {
        this.item = item
    }
}
