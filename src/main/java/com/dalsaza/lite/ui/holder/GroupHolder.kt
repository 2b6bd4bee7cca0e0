/*
 * Shows a community's name and photo URI in a row. The click handlers read the group bound when
 * the tap happens, not the one bound when the handler was set, so a recycled row reports its
 * current group.
 */
package com.dalsaza.lite.ui.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.facebook.drawee.view.SimpleDraweeView
import com.vk.common.functions.VoidF1
import com.vk.dto.group.Group

/** A community row: photo and name; the layout may hold an action button on the right. */
class GroupHolder(parent: ViewGroup, layoutRes: Int) : RecyclerHolder<Group>(layoutRes, parent) {
    private val photo: SimpleDraweeView = itemView.findViewById(R.id.photo)
    private val title: TextView = itemView.findViewById(R.id.title)
    /**
     * Nullable because the layout may have no R.id.action view; in that case
     * setOnActionClickListener does nothing.
     */
    private val action: View? = itemView.findViewById(R.id.action)

    fun setOnActionClickListener(listener: (View, Group) -> Unit) {
        action?.setOnClickListener { listener(it, item) }
    }

    fun setOnGroupClickListener(listener: VoidF1<Group>) {
        itemView.setOnClickListener { listener.accept(item) }
    }

    override fun onBind(item: Group) {
        title.text = item.name
        photo.setImageURI(item.photo)
    }
}
