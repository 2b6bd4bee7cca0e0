/*
 * Keeps the grid's photos in items and shows each one as a fixed-height drawee cell. Every change
 * method first edits items, then sends the matching RecyclerView notification, then passes items
 * to onUpdated.
 */
package com.vk.profile.ui.photos

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.vk.core.util.Screen
import com.vk.dto.photo.Photo

/** The photos of a grid: a tap opens one; every change hands the new list to onUpdated. */
class PhotoListAdapter(private val onClick: (Photo) -> Unit, private val onUpdated: (List<Photo>) -> Unit) :
    RecyclerView.Adapter<PhotoListAdapter.PhotoHolder>() {
    val items = ArrayList<Photo>()

    inner class PhotoHolder(val view: SimpleDraweeView) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        val view = SimpleDraweeView(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(120))
        view.setBackgroundColor(0xFFB0BEC5.toInt())
        return PhotoHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        val photo = items[position]
        // An empty url is turned into null, so no request goes out and only the cell's background
        // colour shows.
        holder.view.setImageURI(photo.url.ifEmpty { null })
        holder.view.contentDescription = photo.text
        holder.view.setOnClickListener { onClick(photo) }
    }

    fun addAll(photos: List<Photo>) {
        items.addAll(photos)
        // The inserted range starts at the old size. Example: 10 items plus 5 new ones notify
        // positions 10 to 14.
        notifyItemRangeInserted(items.size - photos.size, photos.size)
        // onUpdated receives the live list itself, not a copy, so later changes show through it.
        onUpdated(items)
    }

    fun addPhoto(photo: Photo) = addPhoto(photo, items.size)

    /**
     * index must be within 0..size, as ArrayList.add requires, or this throws before notifying
     * anyone.
     */
    fun addPhoto(photo: Photo, index: Int) {
        items.add(index, photo)
        notifyItemInserted(index)
        onUpdated(items)
    }

    fun clear() {
        items.clear()
        // Sends a full refresh, because every position is gone.
        notifyDataSetChanged()
        onUpdated(items)
    }
}
