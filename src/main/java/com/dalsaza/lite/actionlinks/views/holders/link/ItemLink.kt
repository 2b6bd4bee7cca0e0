/*
 * Connects the typed-link row to its presenter. bindView must come first, since the other methods
 * read the lateinit view. start wires the action's click and disables it, and setValid and setLink
 * then update the row.
 */
package com.dalsaza.lite.actionlinks.views.holders.link

import android.view.View
import android.widget.TextView
import com.dalsaza.lite.R

interface ItemLink {
    fun bindView(view: ItemLinkView)
    fun setActionListener(listener: () -> Unit)
    fun start()
    fun setValid(valid: Boolean)
    fun setLink(link: String)
}

/** The typed link and its attach action, enabled while the link is valid. */
class ItemLinkView(val itemView: View) {
    val text: TextView = itemView.findViewById(R.id.link_text)
    val action: View = itemView.findViewById(R.id.link_action)

    fun setPresenter(presenter: ItemLink) {
        itemView.tag = presenter
    }
}

class ItemLinkPresenter : ItemLink {
    private lateinit var view: ItemLinkView
    private var listener: (() -> Unit)? = null

    override fun bindView(view: ItemLinkView) {
        this.view = view
    }

    override fun setActionListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun start() {
        // The listener is read at click time, so setActionListener works before or after start;
        // with none set, a click does nothing.
        view.action.setOnClickListener { listener?.invoke() }
        setValid(false)
    }

    override fun setValid(valid: Boolean) {
        view.action.isEnabled = valid
    }

    override fun setLink(link: String) {
        view.text.text = link
    }
}
