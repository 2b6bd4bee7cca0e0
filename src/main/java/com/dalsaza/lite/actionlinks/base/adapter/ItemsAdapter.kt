package com.dalsaza.lite.actionlinks.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.dalsaza.lite.actionlinks.AL
import com.dalsaza.lite.actionlinks.views.fragments.add.AddLink

/** Rows of the action-link search: hints, users and communities (tapping one runs its onClick). */
class ItemsAdapter : RecyclerView.Adapter<ItemsAdapter.Holder>() {
    private val items = ArrayList<AL.BaseItem>()
    var presenter: AddLink? = null
        private set

    fun attachPresenter(presenter: AddLink) {
        this.presenter = presenter
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItem(item: AL.BaseItem) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun addItems(list: List<AL.BaseItem>) {
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.action_link_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = when (item) {
            is AL.HintItem -> holder.text.context.getString(item.text)
            is AL.UserItem -> item.profile.fullName
            is AL.ClubItem -> item.group.name
            else -> ""
        }
        holder.text.setOnClickListener { item.clickAction?.invoke(item) }
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}
