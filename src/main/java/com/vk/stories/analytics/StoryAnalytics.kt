package com.vk.stories.analytics

import com.vk.dto.stories.model.StoryViewAction
import com.vk.log.L

/** The story an event is about, and the screen it came from. */
class StoryViewAnalyticsParams(val ownerId: Int, val storyId: Int, val ref: String)

/** Story events with their parameters; the events stay in the log. */
object StoryAnalytics {
    class Builder {
        val params = LinkedHashMap<String, String>()

        fun param(name: String, value: String) {
            params[name] = value
        }
    }

    fun trackAction(action: StoryViewAction, analytics: StoryViewAnalyticsParams, block: Builder.() -> Unit) {
        val params = Builder().apply(block).params
        L.debug("story_action ${action.name.lowercase()} story=${analytics.ownerId}_${analytics.storyId} ref=${analytics.ref} $params")
    }
}
