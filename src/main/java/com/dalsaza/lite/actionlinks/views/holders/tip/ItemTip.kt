/*
 * Joins the tip row to its presenter. The presenter must get bindView before setContent, which
 * forwards the icon and text resources to the view, and start does nothing. The view looks up its
 * icon, text and action on each call and can hide the text or the action alone. bindView does not
 * set the view's presenter; only setPresenter does.
 */
package com.dalsaza.lite.actionlinks.views.holders.tip

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalsaza.lite.R

interface ItemTip {
    val view: ItemTipView
    fun bindView(view: ItemTipView)
    fun start()
    fun setContent(icon: Int, text: Int)
}

/** The tip row: an icon, a hint text and an action. */
class ItemTipView(val itemView: View) {
    var presenter: ItemTip? = null
        private set

    fun setPresenter(presenter: ItemTip) {
        this.presenter = presenter
    }

    fun setContent(icon: Int, text: Int) {
        itemView.findViewById<ImageView>(R.id.tip_icon).setImageResource(icon)
        itemView.findViewById<TextView>(R.id.tip_text).setText(text)
    }

    fun setHintVisibility(visible: Boolean) {
        itemView.findViewById<View>(R.id.tip_text).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setActionVisibility(visible: Boolean) {
        itemView.findViewById<View>(R.id.tip_action).visibility = if (visible) View.VISIBLE else View.GONE
    }
}

class ItemTipPresenter : ItemTip {
    override lateinit var view: ItemTipView

    override fun bindView(view: ItemTipView) {
        this.view = view
    }

    override fun start() {}

    override fun setContent(icon: Int, text: Int) = view.setContent(icon, text)
}
