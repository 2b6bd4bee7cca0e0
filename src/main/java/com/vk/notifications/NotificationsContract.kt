/*
 * Lifecycle and analytics calls the screen passes on; pause and resume do nothing unless
 * overridden.
 */
package com.vk.notifications

/** What the notifications screen tells its presenter. */
interface NotificationsContract {
    fun onDestroy()
    fun onDestroyView()
    fun trackAnalytics(analyticsJson: String?)
    fun onPause() {}
    fun onResume() {}
}
