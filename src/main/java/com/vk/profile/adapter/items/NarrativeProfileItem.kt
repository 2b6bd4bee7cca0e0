/*
 * Wraps a Narrative as a RecyclerItem whose view type is the narrative_profile_item layout
 * resource id.
 */
package com.vk.profile.adapter.items

import com.dalsaza.lite.R
import com.vk.common.list.RecyclerItem
import com.vk.dto.narratives.Narrative

class NarrativeProfileItem(val narrative: Narrative) : RecyclerItem() {
    override fun getViewType() = R.layout.narrative_profile_item
}
