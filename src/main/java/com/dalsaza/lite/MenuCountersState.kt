package com.dalsaza.lite

/** The counters the side menu shows (unread messages, memories, friend requests, notifications). */
object MenuCountersState {
    @Volatile
    private var messages = 0
    @Volatile
    private var memories = 0
    @Volatile
    private var friendRequests = 0
    @Volatile
    private var notifications = 0

    @JvmStatic
    fun getMessagesCount() = messages

    @JvmStatic
    fun getMemoriesCount() = memories

    @JvmStatic
    fun getFriendRequestsCount() = friendRequests

    @JvmStatic
    fun getNotificationsCount() = notifications

    @JvmStatic
    fun setNotificationsCount(count: Int) {
        notifications = count
    }

    /** Sets the counters the server gives; true when any of them changed. */
    @JvmStatic
    fun setCounters(messages: Int, memories: Int, friendRequests: Int, notifications: Int): Boolean {
        val changed = messages != this.messages || memories != this.memories ||
            friendRequests != this.friendRequests || notifications != this.notifications
        this.messages = messages
        this.memories = memories
        this.friendRequests = friendRequests
        this.notifications = notifications
        return changed
    }

    @JvmStatic
    fun setFriendRequestsCount(count: Int) {
        friendRequests = maxOf(0, count)
    }
}
