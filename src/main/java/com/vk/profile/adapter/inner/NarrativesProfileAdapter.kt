/*
 * Builds the holders for a profile's narrative items and gives each holder the shared narratives
 * list plus two callbacks: one scrolls the list to a narrative and one finds that narrative's
 * cover view. While the RecyclerView is attached to a window, the adapter listens on the narrative
 * event bus. A removed event drops the matching item from the data set, and a seen event marks it
 * seen and redraws that row. Both subscriptions live in one CompositeDisposable, which is cleared
 * when the view leaves the window and when the adapter is detached.
 */
package com.vk.profile.adapter.inner

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.common.adapter.BaseItemAdapter
import com.vk.common.adapter.BaseItemHolder
import com.vk.common.list.RecyclerItem
import com.vk.core.util.Screen
import com.vk.dto.narratives.Narrative
import com.vk.dto.stories.model.StoriesContainerExt
import com.vk.narratives.NarrativeController
import com.vk.narratives.NarrativeRemovedEvent
import com.vk.narratives.NarrativeSeenEvent
import com.vk.profile.adapter.holders.NarrativeProfileCoverHolder
import com.vk.profile.adapter.holders.NarrativeProfileHolder
import com.vk.profile.adapter.items.NarrativeProfileItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class NarrativesProfileAdapter(
    private val coverStyle: Int,
    private val narratives: MutableList<Narrative>
) : BaseItemAdapter<RecyclerItem>(true) {

    companion object {
        /**
         * Converted once from 64 dp to pixels and used as the top offset when scrolling to a
         * narrative.
         */
        private val scrollOffset = Screen.dp(64)
    }

    /**
     * clear() disposes the current subscriptions but leaves the container usable, so a later
     * window attach can add new ones.
     */
    private val disposables = CompositeDisposable()

    /**
     * Only the narrative item layout has a holder here, so any other view type throws.
     */
    override fun createHolder(view: View, viewType: Int): BaseItemHolder<*> =
        when (viewType) {
            // view type of the narratives item
            R.layout.narrative_profile_item ->
                NarrativeProfileHolder(
                    view,
                    coverStyle,
                    narratives,
                    ::scrollToNarrativeId,
                    ::findCoverViewByNarrativeId
                )
            else -> throw IllegalStateException("Unexpected viewType")
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Event subscriptions start in the listener's window-attach callback, not here.
        recyclerView.addOnAttachStateChangeListener(attachListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(attachListener)
        disposables.clear()
    }

    /**
     * Compares the target with the unique narrative id built from each item's narrative. Other
     * item types give null and never match. The method stops at the first match and does nothing
     * if there is no match or the layout manager is not a LinearLayoutManager.
     */
    private fun scrollToNarrativeId(narrativeId: String) {
        for (i in 0 until itemCount) {
            val id = (getItemAt(i) as? NarrativeProfileItem)
                ?.narrative
                ?.let { StoriesContainerExt.uniqueNarrativeId(it.id) }

            if (id == narrativeId) {
                recyclerView?.layoutManager?.let {
                    (it as? LinearLayoutManager)?.scrollToPositionWithOffset(i, scrollOffset)
                }
                break
            }
        }
    }

    /**
     * Only children that are currently laid out are searched, so a narrative scrolled out of view
     * gives null.
     */
    private fun findCoverViewByNarrativeId(narrativeId: String): View? {
        val rv = recyclerView ?: return null

        return (0 until rv.childCount).asSequence()
            .map { rv.getChildAt(it) }
            .map { rv.getChildViewHolder(it) }
            .map { it as NarrativeProfileCoverHolder }
            .firstOrNull { it.narrativeId == narrativeId }
            ?.cover
    }

    private val attachListener = object : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(v: View?) {
            val removedSubscription = NarrativeController
                .eventBus()
                .events()
                .filter { it is NarrativeRemovedEvent }
                .map { it as NarrativeRemovedEvent }
                .subscribe(Consumer { event ->
                    val narrative = event.narrative
                    for (i in 0 until dataSet.size()) {
                        val item = (dataSet.getItemAt(i) as? NarrativeProfileItem) ?: continue

                        // The break stops the loop after one removal, so only the first matching
                        // item is dropped.
                        if (NarrativeController.isSameNarrative(item.narrative, narrative)) {
                            dataSet.removeAt(i)
                            break
                        }
                    }
                }, Consumer { })

            val seenSubscription = NarrativeController
                .eventBus()
                .events()
                .filter { it is NarrativeSeenEvent }
                .map { it as NarrativeSeenEvent }
                .subscribe(Consumer { event ->
                    for (i in 0 until dataSet.size()) {
                        val item = (dataSet.getItemAt(i) as? NarrativeProfileItem) ?: continue

                        // Matches on both id and ownerId. setSeen changes the narrative object in
                        // place, then notifyItemChanged rebinds that single row.
                        if (item.narrative.id == event.id && item.narrative.ownerId == event.ownerId) {
                            item.narrative.setSeen(true)
                            dataSet.notifyItemChanged(i)
                            break
                        }
                    }
                }, Consumer { })

            with(disposables) {
                add(removedSubscription)
                add(seenSubscription)
            }
        }

        // Stops event handling while the view is off-window. The next attach subscribes again.
        override fun onViewDetachedFromWindow(v: View?) {
            disposables.clear()
        }
    }
}
