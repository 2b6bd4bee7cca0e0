package com.vk.pushes.i

/** The texts of the messages each message notification shows, by notification id. */
class MessageNotificationCache private constructor() {
    private val messages = HashMap<Int, MutableList<String>>()

    @Synchronized
    fun remove(notificationId: Int) {
        messages.remove(notificationId)
    }

    companion object {
        @JvmStatic
        val instance = MessageNotificationCache()
    }
}
