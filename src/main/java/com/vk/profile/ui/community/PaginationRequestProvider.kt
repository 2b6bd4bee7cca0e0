package com.vk.profile.ui.community

import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.groups.GroupsGet
import com.vk.core.util.paging.PaginationUtils
import com.vk.dto.group.Group

/** Pages the signed-in user's communities for the picker. */
class PaginationRequestProvider : PaginationUtils.RequestProvider<Group> {
    override fun request(offset: Int, count: Int) = GroupsGet(VKAccountManager.getCurrent().uid, offset, count).toObservable()
}
