/*
 * Maps a menu item id to the count MenuCountersState keeps for friend requests, messages or
 * notifications; any other id gets 0.
 */
package com.vk.menu

import com.dalsaza.lite.MenuCountersState
import com.dalsaza.lite.R

/** The counter a menu entry shows. */
object MenuUtils {
    @JvmStatic
    fun getCounter(itemId: Int): Int = when (itemId) {
        R.id.menu_friends -> MenuCountersState.getFriendRequestsCount()
        R.id.menu_messages -> MenuCountersState.getMessagesCount()
        R.id.menu_notifications -> MenuCountersState.getNotificationsCount()
        else -> 0
    }
}
