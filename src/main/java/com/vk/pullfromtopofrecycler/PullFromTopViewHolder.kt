package com.vk.pullfromtopofrecycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The holder of the entry row at position 0 that a pull at the top of the list reveals. */
open class PullFromTopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
