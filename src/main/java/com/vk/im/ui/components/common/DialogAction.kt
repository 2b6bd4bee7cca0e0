/*
 * Names the actions offered for a conversation; title is the text DialogActionsVcByPopup shows for
 * each menu item.
 */
package com.vk.im.ui.components.common

/** Actions offered about a conversation. */
enum class DialogAction(val title: String) {
    AUDIO_BTN_AUDIO_CALL("Audio call"),
    AUDIO_BTN_VIDEO_CALL("Video call"),
    VIDEO_BTN_VIDEO_CALL("Video call")
}
