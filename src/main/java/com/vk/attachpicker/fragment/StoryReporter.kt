package com.vk.attachpicker.fragment

import com.vk.log.L
import com.vk.stories.analytics.StoryViewAnalyticsParams

/** Reports when the story reply dialog comes up and goes away; the reports stay in the log. */
object StoryReporter {
    fun trackSendMessageShown(params: StoryViewAnalyticsParams) = L.debug("story_send_message shown ${params.ownerId}_${params.storyId}")

    fun trackSendMessageHidden(params: StoryViewAnalyticsParams) = L.debug("story_send_message hidden ${params.ownerId}_${params.storyId}")
}
