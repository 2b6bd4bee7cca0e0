/*
 * Sealed, so a row is only ever a network header or a user; FriendsAdapter tells the two apart by
 * type.
 */
package com.vk.socialgraph.list

import com.vk.dto.user.UserProfile
import com.vk.socialgraph.SocialGraphUtils

/** A row of the found friends: a network's header, or a user found through it. */
sealed class Item {
    class ServiceHeader(val serviceType: SocialGraphUtils.ServiceType) : Item()

    class User(val profile: UserProfile) : Item()
}
