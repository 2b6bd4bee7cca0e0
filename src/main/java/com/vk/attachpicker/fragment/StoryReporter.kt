/*
 * Both changes go out under one analytics event name and are told apart by a state param of shown
 * or hidden.
 */
package com.vk.attachpicker.fragment

import com.dalsaza.lite.data.Analytics
import com.vk.stories.analytics.StoryViewAnalyticsParams

/** Reports when the story reply dialog comes up and goes away, as analytics events. */
object StoryReporter {
    fun trackSendMessageShown(params: StoryViewAnalyticsParams) = report("shown", params)

    fun trackSendMessageHidden(params: StoryViewAnalyticsParams) = report("hidden", params)

    /**
     * The story is named as owner and story id joined by an underscore, so owner 5 and story 12
     * give "5_12". The ref is passed through, and the event is committed at the end.
     */
    private fun report(state: String, params: StoryViewAnalyticsParams) = Analytics.event("story_send_message")
        .addParam("state", state).addParam("story", "${params.ownerId}_${params.storyId}").addParam("ref", params.ref).commit()
}
