/*
 * The minimal row holder: subclasses only say how to bind an item.
 */
package com.vk.common.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseItemHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)
}
