/*
 * Stores an incoming goods list directly on the held profile, replacing any earlier list, and
 * returns that same profile instance.
 */
package com.vk.profile.data.d

import com.vk.dto.common.Good
import com.vk.dto.common.data.VKList
import com.dalsaza.lite.api.ExtendedCommunityProfile

import io.reactivex.functions.Function

internal class GoodsUpdater(private val profile: ExtendedCommunityProfile) : Function<VKList<Good>, ExtendedCommunityProfile> {
    override fun apply(goods: VKList<Good>): ExtendedCommunityProfile {
        this.profile.goods = goods
        return this.profile
    }
}
