/*
 * Adapts the shared ListDataSet to a RecyclerView and registers itself as an observer, so changes
 * in the data set reach the list. Date items become padded TextViews and every other item a square
 * image cell. Each StoryHolder keeps the story it last bound, and its click listener hands that
 * story to onClick.
 */
package com.vk.stories.archive.list

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.common.list.RecyclerItem
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView
import com.vk.lists.ListDataSet
import com.vk.stories.archive.items.StoryArchiveDateItem
import com.vk.stories.archive.items.StoryArchiveItem
import com.vk.dto.stories.model.StoryEntry

/** The archive grid: square story previews under month headers; a tap on a story opens it. */
class StoryArchiveAdapter(private val dataSet: ListDataSet<RecyclerItem>, private val onClick: (StoryEntry) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        dataSet.observe(this)
    }

    fun getItemAt(position: Int): RecyclerItem? = dataSet.getItemAt(position)

    fun size() = dataSet.size()

    /** The position of the story with this id, or -1. */
    fun indexOfStory(id: Int) = dataSet.getList().indexOfFirst { it is StoryArchiveItem && it.story.id == id }

    override fun getItemCount() = dataSet.size()

    override fun getItemViewType(position: Int) = dataSet.getList()[position].getViewType()

    /**
     * Any view type other than the date header's gets a story cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == StoryArchiveDateItem.VIEW_TYPE) {
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(Screen.dp(12), Screen.dp(12), Screen.dp(12), Screen.dp(4))
            }) {}
        } else {
            StoryHolder(SquareImageView(parent.context))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Items of any other type bind nothing.
        when (val item = dataSet.getList()[position]) {
            is StoryArchiveDateItem -> (holder.itemView as TextView).text = item.title
            is StoryArchiveItem -> (holder as StoryHolder).bind(item.story)
        }
    }

    private inner class StoryHolder(private val image: VKImageView) : RecyclerView.ViewHolder(image) {
        private var story: StoryEntry? = null

        init {
            // The listener is set once per holder and reads the field, so a recycled cell opens
            // the story it holds now; before the first bind a click does nothing.
            image.setOnClickListener { story?.let(onClick) }
        }

        fun bind(story: StoryEntry) {
            this.story = story
            image.contentDescription = story.id.toString()
            // A photo uses its image and a video its preview image, sized for a third of the
            // screen width; a video without a preview loads a null url.
            image.load((if (story.isPhoto()) story.photo.image else story.video?.previewImage)?.getImageByWidth(Screen.width() / 3, true)?.url)
        }
    }

    private class SquareImageView(context: android.content.Context) : VKImageView(context) {
        init {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundColor(0xFFB0BEC5.toInt())
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The width spec is passed as the height, and the height is then forced to the
            // measured width, so each cell stays square whatever height its parent offers.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
            setMeasuredDimension(measuredWidth, measuredWidth)
        }
    }
}
