package com.vk.stories.clickable.models

/** A hashtag sticker: its tag without the '#', and its colour style. */
data class StoryHashtagParams(val hashtag: String = "", val style: Int = 0)
