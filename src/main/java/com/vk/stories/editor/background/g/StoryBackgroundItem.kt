package com.vk.stories.editor.background.g

import android.graphics.drawable.Drawable

/** A story background: its id and preview picture (a colour when empty). */
class StoryBackground(val id: Int, val preview: String, val color: Int)

/** A background in the picker, shown round or square, and whether it is the one chosen. */
class StoryBackgroundItem(val background: StoryBackground, val placeholder: Drawable, val isRounded: Boolean, val isSelected: Boolean)
