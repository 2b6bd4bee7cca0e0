/*
 * Serves as the add-link screen's view. onViewCreated wraps the tip, link and hint rows in
 * holders, hands itself to AddLinkPresenter as view and link callback, and switches to a live
 * source when asked. It then starts the presenter and gives it the results list. The presenter
 * steers the screen only through the show, hide and text methods, which look rows up in root. A
 * picked link, from the presenter or from the own-links sheet, becomes the RESULT_OK intent, and
 * dismiss posts finish.
 */
package com.dalsaza.lite.actionlinks.views.fragments.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalsaza.lite.R
import com.dalsaza.lite.actionlinks.AL
import com.dalsaza.lite.actionlinks.views.fragments.show.ShowCollectionView
import com.dalsaza.lite.actionlinks.views.fragments.wall.AddWallPresenter
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.actionlinks.views.holders.hint.ItemHintView
import com.dalsaza.lite.actionlinks.views.holders.link.ItemLinkView
import com.dalsaza.lite.actionlinks.views.holders.search.ItemSearch
import com.dalsaza.lite.actionlinks.views.holders.tip.ItemTipView
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.dto.actionlinks.ActionLink
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator

/**
 * Attaches an action link to a video or live: a typed site link, or the link of a searched user or
 * community, or (for a live) one of the user's own links. The picked link comes back as the extra "link" (its URL).
 */
class AddLinkFragment : BaseFragment(), AddLinkView, AL.ActionLinkCallback {
    private val presenter = AddLinkPresenter()
    /**
     * Set first in onViewCreated; every show, hide and text method reads it, so calling one before
     * that throws for an uninitialized lateinit.
     */
    private lateinit var root: View

    override val hint = R.string.action_link_search_hint
    override var tipView: ItemTipView? = null
    override lateinit var linkView: ItemLinkView
    override lateinit var hintView: ItemHintView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.add_link_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        root = view
        tipView = ItemTipView(view.findViewById(R.id.link_tip))
        linkView = ItemLinkView(view.findViewById(R.id.link_row))
        hintView = ItemHintView(view.findViewById(R.id.link_hint))
        presenter.view = this
        presenter.linkCallback = this
        // Only an explicit true switches to Live; missing arguments or false keep the presenter's
        // own default source type.
        if (arguments?.getBoolean(KEY_LIVE) == true) presenter.sourceType = AL.SourceType.Live
        val results = view.findViewById<RecyclerPaginatedView>(R.id.link_results)
        // The list gets its layout manager before attachView, since a RecyclerView lays out no
        // rows without one.
        results.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        presenter.start()
        presenter.attachView(results)
        // The ItemSearch object isn't kept: its text watcher on the field is what forwards every
        // change to the presenter.
        ItemSearch(view.findViewById<EditText>(R.id.link_search), presenter.searchListener)
        view.findViewById<View>(R.id.tip_action).setOnClickListener { showOwnLinks() }
    }

    /** The tip's action (for a live): the user's own links in a sheet; a picked one is the screen's result. */
    private fun showOwnLinks() {
        // The sheet lists the current account's links with selection mode off; the presenter is
        // not stored and lives on through the view it registers with in start.
        AddWallPresenter(VKAccountManager.getCurrent().uid, ShowCollectionView(requireActivity()), object : AL.ActionLinkCallback {
            override fun onLinkSelected(link: ActionLink) {
                // Qualified with this@AddLinkFragment, as a bare call inside the object would call
                // this same override again.
                this@AddLinkFragment.onLinkSelected(link)
                // The fragment's dismiss, since the object has none: after setting the result it
                // also closes the add-link screen.
                dismiss()
            }
        }).start()
    }

    override fun onLinkSelected(link: ActionLink) {
        setResult(Activity.RESULT_OK, Intent().putExtra(KEY_LINK, link.url))
    }

    private fun setShown(id: Int, shown: Boolean) {
        root.findViewById<View>(id).visibility = if (shown) View.VISIBLE else View.GONE
    }

    /**
     * All show and hide pairs ignore animate and switch between VISIBLE and GONE at once, so
     * hidden rows take no space.
     */
    override fun showSearchResults(animate: Boolean) = setShown(R.id.link_results, true)
    override fun hideSearchResults(animate: Boolean) = setShown(R.id.link_results, false)
    override fun showTip(animate: Boolean) = setShown(R.id.link_tip, true)
    override fun hideTip(animate: Boolean) = setShown(R.id.link_tip, false)
    override fun showHint(animate: Boolean) = setShown(R.id.link_hint, true)
    override fun hideHint(animate: Boolean) = setShown(R.id.link_hint, false)
    override fun showLink(animate: Boolean) = setShown(R.id.link_row, true)
    override fun hideLink(animate: Boolean) = setShown(R.id.link_row, false)
    override fun showError(animate: Boolean) = setShown(R.id.link_error, true)
    override fun hideError(animate: Boolean) = setShown(R.id.link_error, false)

    override fun resetView() {
        root.findViewById<TextView>(R.id.link_error).text = ""
    }

    /** Closes the screen once the current callback (which hands the link on) has run. */
    override fun dismiss() = postDelayed({ finish() }, 0)

    override fun showToast(text: Int) = ToastUtils.showToast(text)

    override fun setTitle(title: Int) = root.findViewById<TextView>(R.id.link_title).setText(title)

    override fun setErrorText(text: String) {
        root.findViewById<TextView>(R.id.link_error).text = text
    }

    /**
     * Puts the live flag that onViewCreated reads; it defaults to false.
     */
    class AddLinkNavigator(live: Boolean = false) : Navigator(AddLinkFragment::class.java) {
        init {
            args.putBoolean(KEY_LIVE, live)
        }
    }

    companion object {
        const val KEY_LIVE = "live"
        const val KEY_LINK = "link"
    }
}
