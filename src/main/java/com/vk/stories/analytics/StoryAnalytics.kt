/*
 * trackAction builds one story_action event from the action name in lower case, the story as
 * owner_story, and ref. It then adds the caller's Builder parameters in insertion order and
 * commits.
 */
package com.vk.stories.analytics

import com.vk.dto.stories.model.StoryViewAction
import com.dalsaza.lite.data.Analytics

/** The story an event is about, and the screen it came from. */
class StoryViewAnalyticsParams(val ownerId: Int, val storyId: Int, val ref: String)

/** Story events with their parameters, committed as analytics events. */
object StoryAnalytics {
    class Builder {
        val params = LinkedHashMap<String, String>()

        fun param(name: String, value: String) {
            // A repeated name keeps its first position but takes the last value.
            params[name] = value
        }
    }

    fun trackAction(action: StoryViewAction, analytics: StoryViewAnalyticsParams, block: Builder.() -> Unit) {
        val event = Analytics.event("story_action").addParam("action", action.name.lowercase())
            .addParam("story", "${analytics.ownerId}_${analytics.storyId}").addParam("ref", analytics.ref)
        Builder().apply(block).params.forEach { (name, value) -> event.addParam(name, value) }
        event.commit()
    }
}
