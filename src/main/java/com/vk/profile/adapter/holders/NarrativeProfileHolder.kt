/*
 * Binding computes the unique narrative id, shows the title and dims covers already seen. A click
 * scrolls to this narrative and activates its cover. If an activity and stories exist, it then
 * opens a StoryViewDialog at the first story. Finally it sends a mark-seen request and posts a
 * NarrativeSeenEvent on the narrative event bus.
 */
package com.vk.profile.adapter.holders

import android.view.View
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.api.narratives.NarrativesMarkSeen
import com.vk.common.adapter.BaseItemHolder
import com.vk.core.util.toActivity
import com.vk.dto.narratives.Narrative
import com.vk.dto.stories.model.StoriesContainerExt
import com.vk.narratives.NarrativeController
import com.vk.narratives.NarrativeSeenEvent
import com.vk.profile.adapter.items.NarrativeProfileItem
import com.vk.stat.scheme.SchemeStat
import com.vk.stat.scheme.SchemeStatEx
import com.vk.stories.StoriesController
import com.vk.stories.StoryViewDialog

/** A narrative's cover and title; a tap views its stories (scrolled to, then marked seen here and on the server). */
class NarrativeProfileHolder(
    view: View,
    private val coverStyle: Int,
    private val narratives: MutableList<Narrative>,
    private val scrollTo: (String) -> Unit,
    private val findCover: (String) -> View?
) : BaseItemHolder<NarrativeProfileItem>(view), NarrativeProfileCoverHolder {
    /**
     * Reassigned on every bind, so a recycled holder refers to its current item.
     */
    override var narrativeId: String? = null
        private set
    override val cover: View = view.findViewById(R.id.narrative_cover)
    private val title: TextView = view.findViewById(R.id.narrative_title)

    override fun bind(item: NarrativeProfileItem) {
        val narrative = item.narrative
        narrativeId = StoriesContainerExt.uniqueNarrativeId(narrative.id)
        title.text = narrative.title
        // Seen narratives are drawn at half opacity.
        cover.alpha = if (narrative.seen) 0.5f else 1f
        itemView.setOnClickListener {
            scrollTo(narrativeId!!)
            // findCover can return null; then no cover is activated.
            findCover(narrativeId!!)?.isActivated = true
            val activity = itemView.context.toActivity()
            // No dialog opens without an activity or with an empty story list, but the two
            // mark-seen steps below still run.
            if (activity != null && narrative.stories.isNotEmpty()) {
                StoryViewDialog(activity, narrative.stories, narrative.stories[0].id.toString(), object : StoryViewDialog.StoryViewCallback {
                    // Both callbacks ignore the story id and always refer back to this narrative's
                    // cover.
                    override fun scrollToStory(id: String?) = scrollTo(narrativeId!!)
                    override fun findStoryView(id: String?) = findCover(narrativeId!!)
                }, StoriesController.SourceType.PROFILE, SchemeStatEx.toRef(SchemeStat.EventScreen.PROFILE)).show()
            }
            // Both handlers are empty, and the event below is posted without waiting for this
            // request to finish.
            NarrativesMarkSeen(narrative.ownerId, narrative.id).toObservable().subscribe({ }, { })
            NarrativeController.eventBus().post(NarrativeSeenEvent(narrative.id, narrative.ownerId))
        }
    }
}
