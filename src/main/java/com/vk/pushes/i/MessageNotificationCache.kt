/*
 * One shared instance keeps the message texts per notification id. add and remove are
 * synchronized, so pushes handled on different threads cannot corrupt the map. add returns a copy,
 * so a caller never sees texts added later.
 */
package com.vk.pushes.i

/** The texts of the messages each message notification shows, by notification id. */
class MessageNotificationCache private constructor() {
    private val messages = HashMap<Int, MutableList<String>>()

    /** Adds a message to the notification's texts; gives them all, oldest first. */
    @Synchronized
    fun add(notificationId: Int, text: String): List<String> = messages.getOrPut(notificationId) { ArrayList() }.apply { add(text) }.toList()

    @Synchronized
    fun remove(notificationId: Int) {
        messages.remove(notificationId)
    }

    companion object {
        @JvmStatic
        val instance = MessageNotificationCache()
    }
}
