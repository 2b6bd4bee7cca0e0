/*
 * Keeps each distinct non-empty analytics record once, in the order it was first tracked, until
 * reset empties the set.
 */
package com.vk.notifications

/** The analytics records of the notifications shown since the list was last shown or reloaded. */
class NotificationsAnalytics {
    private val tracked = LinkedHashSet<String>()

    fun track(analyticsJson: String?) {
        if (!analyticsJson.isNullOrEmpty()) tracked.add(analyticsJson)
    }

    fun reset() {
        tracked.clear()
    }
}
