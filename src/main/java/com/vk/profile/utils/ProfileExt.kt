/*
 * Derives viewer-relative facts about a profile by comparing it with the signed-in account and
 * reading its friendStatus, ban info and sections.
 */
package com.vk.profile.utils

import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.auth.VKAccountManager

/**
 * friendStatus 3 is the value BaseHeaderView shows as friends, so isClosed lets friends see a
 * closed page.
 */
object ProfileExt {
    @JvmStatic
    fun isCurrentUser(profile: ExtendedUserProfile) = profile.user.uid == VKAccountManager.getCurrent().uid

    /** A private page the viewer may not see (not theirs, not a friend). */
    @JvmStatic
    fun isClosed(profile: ExtendedUserProfile) = profile.closed && !isCurrentUser(profile) && profile.friendStatus != 3

    /** The viewer sees only what a private page shows to everyone. */
    @JvmStatic
    fun isRestricted(profile: ExtendedUserProfile) = isClosed(profile)

    @JvmStatic
    fun isBanned(profile: ExtendedUserProfile) = profile.banInfo != null

    /**
     * Matches only an exact section name in the profile's sections.
     */
    @JvmStatic
    fun hasSection(profile: ExtendedUserProfile, section: String) = profile.sections.contains(section)
}
