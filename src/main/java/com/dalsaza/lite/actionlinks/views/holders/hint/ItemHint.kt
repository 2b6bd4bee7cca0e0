/*
 * Wraps the hint TextView; setPresenter stores the presenter in its tag, and this presenter binds
 * without changing anything.
 */
package com.dalsaza.lite.actionlinks.views.holders.hint

import android.widget.TextView

interface ItemHint {
    fun bindView(view: ItemHintView)
}

/** The hint text under the search field. */
class ItemHintView(val text: TextView) {
    fun setPresenter(presenter: ItemHint) {
        text.tag = presenter
    }
}

class ItemHintPresenter : ItemHint {
    override fun bindView(view: ItemHintView) {}
}
