/*
 * Lists the ways a sticker can be sent from a story.
 */
package com.vk.dto.stories.model

enum class StoryViewAction { STICKER_REACTION_SEND, STICKER_KEYBOARD_SEND, STICKER_SUGGESTION_SEND }
