/*
 * Declares what the add-link presenter may do to its screen: the row holders it fills, show and
 * hide calls for the results, tip, hint, link row and error, and a title and toast given as
 * resources.
 */
package com.dalsaza.lite.actionlinks.views.fragments.add

import com.dalsaza.lite.actionlinks.views.holders.hint.ItemHintView
import com.dalsaza.lite.actionlinks.views.holders.link.ItemLinkView
import com.dalsaza.lite.actionlinks.views.holders.tip.ItemTipView

/** The add-link screen as its presenter drives it. */
interface AddLinkView {
    /** The text resource of the hint row put above search results. */
    val hint: Int
    /**
     * May be null, so callers must check before using the tip row.
     */
    val tipView: ItemTipView?
    val linkView: ItemLinkView
    val hintView: ItemHintView

    fun showSearchResults(animate: Boolean)
    fun hideSearchResults(animate: Boolean)
    fun showTip(animate: Boolean)
    fun hideTip(animate: Boolean)
    fun showHint(animate: Boolean)
    fun hideHint(animate: Boolean)
    fun showLink(animate: Boolean)
    fun hideLink(animate: Boolean)
    fun showError(animate: Boolean)
    fun hideError(animate: Boolean)
    fun resetView()
    fun dismiss()
    fun showToast(text: Int)
    fun setTitle(title: Int)
    fun setErrorText(text: String)
}
