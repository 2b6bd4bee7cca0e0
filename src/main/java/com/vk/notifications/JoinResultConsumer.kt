/*
 * After a group join reply, reloads the group list and sets the item's status from the join type
 * and the group's access type. It then redraws the item in the container. The Boolean result
 * itself is never read.
 */
package com.vk.notifications

import com.vk.dto.group.Group
import com.vk.dto.notifications.NotificationItem
import com.dalsaza.lite.R
import com.dalsaza.lite.data.Groups
import io.reactivex.functions.Consumer

// Consumer<Boolean> for a group join request.
internal class JoinResultConsumer(
    private val joinType: Groups.JoinType,
    private val item: NotificationItem,
    private val group: Group,
    private val container: NotificationsContainer
) : Consumer<Boolean> {

    override fun accept(t: Boolean?) {
        onJoinResult(t)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onJoinResult(result: Boolean?) {
        container.apply {
            Groups.reload()

            // ACCEPT and UNSURE both count as membership and get the check icon.
            if (joinType == Groups.JoinType.ACCEPT || joinType == Groups.JoinType.UNSURE) {
                item.setStatus(NotificationItem.Status(R.drawable.ic_outline_check_16, R.string.event_member))
            } else {
                // Any other join type gets the clear icon: access type 1 uses the not-member text,
                // and any other value uses the follower-request text.
                if (group.accessType == 1) {
                    item.setStatus(NotificationItem.Status(R.drawable.ic_outline_clear_16, R.string.event_not_member))
                } else {
                    item.setStatus(NotificationItem.Status(R.drawable.ic_outline_clear_16, R.string.request_follower))
                }
            }

            updateItem(item)
        }
    }
}
