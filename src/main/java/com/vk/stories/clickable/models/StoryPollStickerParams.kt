package com.vk.stories.clickable.models

import com.vk.dto.polls.PollBackground

/** A poll sticker: its question and background. */
data class StoryPollStickerParams(val question: String, val background: PollBackground?)
