package com.dalsaza.lite.actionlinks.views.fragments.show

import android.content.Context
import com.dalsaza.lite.actionlinks.AL

/** A bottom sheet listing a collection of links, driven by its presenter. */
interface ShowCollectionContract : AL.ActionLinkView {
    val context: Context

    fun show()
    fun setActionEnabled(enabled: Boolean)
    fun showError(error: Int)
    fun setTitle(c: Int)
    fun setPresenter(p: ShowCollectionPresenter)
    fun setSelectionTitle(i: Int)

    /** The sheet's list shows its rows itself as each page comes in; nothing more to show. */
    fun showContent() {}
}
