package com.vk.dto.newsfeed.entries

import com.vk.dto.user.UserProfile

/** People suggested to the viewer, shown as a row on a profile. */
class ProfilesRecommendations(val profiles: List<UserProfile>)
