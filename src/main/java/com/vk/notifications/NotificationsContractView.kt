/*
 * Calls the presenter makes on the screen: building paging over a data set, asking whether it is
 * visible, resumed or at the top, scrolling up, marking a payment's outcome on an item and setting
 * the unread count.
 */
package com.vk.notifications

import android.content.Context
import com.vk.dto.notifications.NotificationItem
import com.vk.lists.PaginationHelper

/** What the presenter asks of the notifications screen. */
interface NotificationsContractView {
    fun createPagination(dataSet: NotificationsDataSet, builder: PaginationHelper.Builder): PaginationHelper?
    fun isShownToUser(): Boolean
    fun isResumed(): Boolean
    fun isAtTop(): Boolean
    fun scrollToTop()
    fun getContext(): Context?
    fun onScreenShown()
    fun onPaymentResult(item: NotificationItem, isZeroEventCode: Boolean)

    /** Items newer than lastSeenTime are unread: the first count items of the list. */
    fun updateUnread(lastSeenTime: Int, count: Int)
}
