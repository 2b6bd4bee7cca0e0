/*
 * Feeds the communities manage screen page by page with NotificationsGetGroupSources, asking for
 * count sources starting at offset.
 */
package com.vk.notifications.settings

import com.vk.api.notifications.NotificationsGetGroupSources
import com.vk.core.util.paging.PaginationUtils
import com.vk.dto.group.Group

/** Pages the communities that are notification sources for the manage screen. */
class PaginationCallback : PaginationUtils.RequestProvider<Group> {
    override fun request(offset: Int, count: Int) = NotificationsGetGroupSources(offset, count).toObservable()
}
