/*
 * Turns story reply events into story analytics calls, using the view parameters given through
 * setAnalyticsParams. That setter must run before any tracking or report method, because reading
 * the unset lateinit field throws.
 */
package com.vk.stories.message

import com.vk.attachpicker.fragment.StoryReporter
import com.vk.dto.stories.model.StoryViewAction
import com.vk.stories.analytics.StoryAnalytics
import com.vk.stories.analytics.StoryViewAnalyticsParams

class StorySendMessageAnalyticsTracker : StorySendMessageContract.IAnalyticsTracker {

    private lateinit var analytics: StoryViewAnalyticsParams

    fun setAnalyticsParams(analyticsParams: StoryViewAnalyticsParams) {
        this.analytics = analyticsParams
    }

    override fun onAttach() {
    }

    override fun onDetach() {
    }

    override fun trackStickerSend(reason: String, reactionName: String?) {
        // Reasons other than these three map to null, so nothing is tracked. The reaction_name
        // parameter is added only when a name is given.
        val action = when (reason) {
            "fast_reactions" -> StoryViewAction.STICKER_REACTION_SEND
            "keyboard" -> StoryViewAction.STICKER_KEYBOARD_SEND
            "suggestion" -> StoryViewAction.STICKER_SUGGESTION_SEND
            else -> null
        }
        action?.let {
            StoryAnalytics.trackAction(action, analytics) {
                if (reactionName != null) {
                    param("reaction_name", reactionName)
                }
            }
        }
    }

    override fun reportShown() {
        StoryReporter.trackSendMessageShown(analytics)
    }

    override fun reportHidden() {
        StoryReporter.trackSendMessageHidden(analytics)
    }
}
