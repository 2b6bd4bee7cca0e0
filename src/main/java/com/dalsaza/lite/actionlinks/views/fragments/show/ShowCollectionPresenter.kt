/*
 * Declares what the collection sheet asks of its presenter: whether it is open, reloading, binding
 * its list, and the optional selection action.
 */
package com.dalsaza.lite.actionlinks.views.fragments.show

import android.content.DialogInterface
import com.vk.lists.RecyclerPaginatedView

/** Fills the collection sheet's list and hears its action and dismissal. */
interface ShowCollectionPresenter {
    val dismissListener: DialogInterface.OnDismissListener?

    fun isOpened(): Boolean
    fun reopen()
    fun bindRecycler(recycler: RecyclerPaginatedView)
    fun isSelectable(): Boolean
    fun onSelectionClicked()
}
