package com.vk.dto.discover.items

import com.vk.dto.user.UserProfile

/** One row of search results. */
class SearchProfileItem(val profile: UserProfile?, val trackCode: String?, val query: String?)
