package com.vk.profile.adapter.holders

import android.view.View
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.common.adapter.BaseItemHolder
import com.vk.dto.narratives.Narrative
import com.vk.dto.stories.model.StoriesContainerExt
import com.vk.narratives.NarrativeController
import com.vk.narratives.NarrativeSeenEvent
import com.vk.profile.adapter.items.NarrativeProfileItem

/** A narrative's cover and title; a tap views it (scrolled to, then marked seen). */
class NarrativeProfileHolder(
    view: View,
    private val coverStyle: Int,
    private val narratives: MutableList<Narrative>,
    private val scrollTo: (String) -> Unit,
    private val findCover: (String) -> View?
) : BaseItemHolder<NarrativeProfileItem>(view), NarrativeProfileCoverHolder {
    override var narrativeId: String? = null
        private set
    override val cover: View = view.findViewById(R.id.narrative_cover)
    private val title: TextView = view.findViewById(R.id.narrative_title)

    override fun bind(item: NarrativeProfileItem) {
        val narrative = item.narrative
        narrativeId = StoriesContainerExt.uniqueNarrativeId(narrative.id)
        title.text = narrative.title
        cover.alpha = if (narrative.seen) 0.5f else 1f
        itemView.setOnClickListener {
            scrollTo(narrativeId!!)
            findCover(narrativeId!!)?.isActivated = true
            NarrativeController.eventBus().post(NarrativeSeenEvent(narrative.id, narrative.ownerId))
        }
    }
}
