/*
 * Declares the collection sheet's side of the contract: AddWallPresenter.start sets itself as
 * presenter, sets the titles and then calls show.
 */
package com.dalsaza.lite.actionlinks.views.fragments.show

import android.content.Context
import com.dalsaza.lite.actionlinks.AL

/** A bottom sheet listing a collection of links, driven by its presenter. */
interface ShowCollectionContract : AL.ActionLinkView {
    val context: Context

    fun show()
    fun setActionEnabled(enabled: Boolean)
    /**
     * error is a string resource id, as is the argument of each title setter.
     */
    fun showError(error: Int)
    fun setTitle(title: Int)
    fun setPresenter(presenter: ShowCollectionPresenter)
    fun setSelectionTitle(selectionTitle: Int)

    /** The sheet's list shows its rows itself as each page comes in; nothing more to show. */
    fun showContent() {}
}
