package com.vk.stories.archive.list

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A plain GridLayoutManager with the given number of columns.
 */
class StoryArchiveLayoutManager(context: Context, span: Int) : GridLayoutManager(context, span)
