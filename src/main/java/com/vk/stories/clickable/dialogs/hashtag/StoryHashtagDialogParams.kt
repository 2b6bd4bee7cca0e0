package com.vk.stories.clickable.dialogs.hashtag

import com.vk.stories.clickable.models.StoryHashtagParams

/** Where the dialog hands the hashtag the user typed. */
class StoryHashtagDialogParams(val onDone: (StoryHashtagParams) -> Unit)
