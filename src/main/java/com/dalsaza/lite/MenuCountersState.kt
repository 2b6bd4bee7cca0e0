package com.dalsaza.lite

/** The unread counters the side menu shows beside its entries. */
object MenuCountersState {
    @Volatile
    private var notificationsCount = 0

    @Volatile
    private var friendRequestsCount = 0

    @JvmStatic
    fun getNotificationsCount() = notificationsCount

    @JvmStatic
    fun setNotificationsCount(count: Int) {
        notificationsCount = count
    }

    @JvmStatic
    fun getFriendRequestsCount() = friendRequestsCount

    @JvmStatic
    fun setFriendRequestsCount(count: Int) {
        friendRequestsCount = count
    }
}
