package com.vk.core.ui.tracking

import com.dalsaza.lite.data.Analytics
import com.vk.stat.scheme.SchemeStat
import com.vk.stat.scheme.SchemeStatEx

/** The screen a statistics event is about, with the item it shows. */
class UiTrackingScreen(val screen: SchemeStat.EventScreen) {
    var item: SchemeStat.EventItem? = null
        private set

    fun setItem(item: SchemeStat.EventItem) {
        this.item = item
    }

    /** Reports the screen as shown, with its item. */
    fun report() = Analytics.event("screen").addParam("screen", SchemeStatEx.toScreenRef(screen))
        .addParam("item_type", item?.type?.name?.lowercase()).addParam("item_id", item?.id).commit()
}
