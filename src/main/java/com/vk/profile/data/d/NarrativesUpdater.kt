/*
 * Unlike the mapping updaters, this is a side-effect Consumer: it sets narratives on the held
 * profile and returns nothing.
 */
package com.vk.profile.data.d

import com.vk.dto.common.data.VKList
import com.vk.dto.narratives.Narrative
import com.dalsaza.lite.api.ExtendedCommunityProfile

import io.reactivex.functions.Consumer

internal class NarrativesUpdater(private val profile: ExtendedCommunityProfile) : Consumer<VKList<Narrative>> {
    override fun accept(narratives: VKList<Narrative>) {
        this.profile.narratives = narratives
    }
}
