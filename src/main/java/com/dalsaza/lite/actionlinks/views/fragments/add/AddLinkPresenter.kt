/*
 * Drives a screen for attaching a link to a video or live source, where the user either types a
 * link or searches users and communities. The search listener switches between two states. USER
 * reloads a paginated search through the data provider. LINK shows the tip and hint when the text
 * is empty, or otherwise schedules a delayed validity check. Tapping a search result or the link
 * row's action runs an immediate check, and a valid result dismisses the view and passes the link
 * to the callback. attachView must run before any search reload because it builds the helper, and
 * start must run before link checks because it creates the link presenter.
 */
package com.dalsaza.lite.actionlinks.views.fragments.add

import com.vk.dto.common.data.VKList
import com.vk.dto.search.SearchItem
import com.vk.lists.PaginationHelper
import com.vk.lists.PaginationHelperExt
import com.vk.lists.RecyclerPaginatedView
import com.dalsaza.lite.R
import com.dalsaza.lite.actionlinks.AL
import com.dalsaza.lite.actionlinks.controller.ActionLinksController
import com.dalsaza.lite.actionlinks.base.adapter.ItemsAdapter
import com.dalsaza.lite.actionlinks.views.holders.hint.ItemHintPresenter
import com.dalsaza.lite.actionlinks.views.holders.link.ItemLinkPresenter
import com.dalsaza.lite.actionlinks.views.holders.search.ItemSearch
import com.dalsaza.lite.actionlinks.views.holders.tip.ItemTip
import com.dalsaza.lite.actionlinks.views.holders.tip.ItemTipPresenter
import com.dalsaza.lite.actionlinks.views.holders.link.ItemLink
import com.dalsaza.lite.actionlinks.views.holders.hint.ItemHint

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class AddLinkPresenter: AddLink {

    /**
     * Assigned in start(); any validity or text update before then throws, since the property is
     * lateinit.
     */
    lateinit var linkPresenter: ItemLink
    override lateinit var view: AddLinkView

    override var isLinkValid: Boolean = false

    var sourceType: AL.SourceType = AL.SourceType.Video

    /**
     * Set only by the search listener: USER while searching people and communities, LINK while
     * typing a link.
     */
    var state: State = State.LINK

    override val searchListener: ItemSearch.ItemSearchListener = object : ItemSearch.ItemSearchListener {
        override fun onSearch(searchText: String, mode: ItemSearch.ItemSearchListener.Mode) {
            // Cancels the pending search and check so a late result for the old text cannot update
            // the views after the mode changes.
            searchDisposable?.dispose()
            checkDisposable?.dispose()
            checkDisposable = null
            // Stored before branching because loadPage, reloadPage and the delayed check all read
            // this field rather than the argument.
            this@AddLinkPresenter.searchText = searchText

            when (mode) {
                ItemSearch.ItemSearchListener.Mode.USER -> {
                    state = State.USER
                    adapter.clear()
                    view.showSearchResults(true)

                    view.hideTip(true)
                    view.hideHint(true)
                    view.hideLink(true)
                    view.hideError(true)

                    // Needs helper, which attachView builds; the reload asks for offset 0 with the
                    // text just stored.
                    helper.reload()
                }
                ItemSearch.ItemSearchListener.Mode.LINK -> {
                    view.resetView()
                    state = State.LINK

                    // Empty text restores the initial tip and hint layout instead of checking
                    // anything.
                    if (this@AddLinkPresenter.searchText.isEmpty()) {
                        view.hideSearchResults(true)
                        view.showTip(true)
                        view.showHint(true)
                        view.hideLink(true)
                        view.hideError(true)
                    } else {
                        view.hideSearchResults(true)
                        view.hideTip(true)
                        view.hideHint(true)
                        // The check reads searchText when its timer fires, so it sees the value
                        // assigned above.
                        scheduleLinkCheck()
                        setLinkText(this@AddLinkPresenter.searchText)
                    }
                }
            }
        }
    }

    override val adapter: ItemsAdapter = ItemsAdapter().apply { attachPresenter(this@AddLinkPresenter) }

    lateinit var tipPresenter: ItemTip
    private val hintPresenter: ItemHint = ItemHintPresenter()
    override lateinit var helper: PaginationHelper
    override var searchDisposable: Disposable? = null
    var checkDisposable: Disposable? = null
    var linkCallback: AL.ActionLinkCallback? = null

    var searchText: String = ""

    /**
     * Built from searchText at construction; afterwards only setLinkText changes its query.
     */
    private var searchParams = AL.SearchParams(searchText)

    private val dataProvider = object : PaginationHelper.PagedDataProvider<VKList<SearchItem>> {

        override fun loadPage(offset: Int, helper: PaginationHelper?): Observable<VKList<SearchItem>> {
            // Falls back to 10 items when no helper is given; with the 20 set in attachView,
            // offset 40 requests items 40 to 59.
            return ActionLinksController.search(searchText, offset, helper?.getPageSize() ?: 10);
        }

        override fun reloadPage(helper: PaginationHelper?, isRefresh: Boolean): Observable<VKList<SearchItem>> {
            // A reload always restarts at offset 0, so more pages are re-enabled and the old list
            // and request are dropped first.
            helper?.setCanLoadMore(true)
            searchDisposable?.dispose()
            adapter.clear()
            return ActionLinksController.search(searchText, 0, helper?.getPageSize() ?: 10)
        }

        override fun subscribeData(observable: Observable<VKList<SearchItem>>?, isReload: Boolean, helper: PaginationHelper?) {
            // The helper is expected to pass a non-null observable; results are handled on the
            // main thread because they touch the adapter and view.
            searchDisposable = observable!!
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty page is the only signal that stops pagination, since the total is
                    // never known.
                    if (it.size == 0) {
                        it.setHasMore(false)
                        helper?.setCanLoadMore(false)
                    } else {
                        // On a reload, a hint row is put at the top of the results, ahead of
                        // the first page's items.
                        if (isReload) {
                            adapter.addItem(AL.HintItem(view.hint))
                        }
                        // An unbounded total keeps the helper asking for pages until an empty one
                        // arrives.
                        helper?.setTotalCount(Int.MAX_VALUE)
                        helper?.setCanLoadMore(true)
                    }

                    // Each converted row gets a click handler, so tapping a user or community
                    // checks its profile link.
                    val items = ActionLinksController.toItems(it)
                    adapter.addItems(items)
                    items.forEach {
                        it.setOnClick {
                            checkItemLink(it)
                        }
                    }
                }, { })
        }
    }

    /**
     * Profile id 42 gives a link ending in id42, and community id 42 one ending in club42; other
     * item types do nothing.
     */
    private fun checkItemLink(item: AL.BaseItem) {
        if (item is AL.UserItem) {
            checkLinkUrl("https://vk.com/id${item.profile.id}")
        } else if (item is AL.ClubItem) {
            checkLinkUrl("https://vk.com/club${item.group.id}")
        }
    }

    /**
     * Runs at once, with no delay, replacing any check still in flight.
     */
    private fun checkLinkUrl(linkUrl: String) {
        checkDisposable?.dispose()
        checkDisposable = ActionLinksController.checkLink(linkUrl).subscribe({
            if (it.isValid) {
                view.dismiss()

                // The callback fires only when the result carries a link and the loading flag is
                // off; the view is dismissed either way.
                if (it.link != null && !isLoading) {
                    linkCallback?.onLinkSelected(it.link!!)
                }
            } else {
                applyLinkValid(false)
                view.showToast(R.string.bad_vk_link)
            }
        }, {
            view.showToast(R.string.unknown_error)
        })
    }

    /**
     * The helper is built with a page size of 20, no reload on bind, and clearing on reload, then
     * reloaded once straight away.
     */
    override fun attachView(paginatedView: RecyclerPaginatedView) {
        paginatedView.setAdapter(adapter)
        paginatedView.setSwipeRefreshEnabled(true)
        helper = PaginationHelperExt.buildAndAttach(
            PaginationHelper.createWithOffset(dataProvider)
                .setPageSize(20)
                .setReloadOnBind(false)
                .setClearOnReload(true)
                .setLoadingEnabledByDefault(true),
            paginatedView)
        helper.reload()
    }

    /**
     * Binds the tip, link and hint presenters to their views, then sets the title and initial
     * visibility by source type.
     */
    override fun start() {
        val tipView = view.tipView
        tipPresenter = ItemTipPresenter().apply {
            // The tip presenter is bound only when the view supplies a tip view.
            tipView?.let {
                bindView(it)
            }
        }
        tipView?.setPresenter(tipPresenter)
        tipPresenter.start()

        val headerTitle = when (sourceType) {
            AL.SourceType.Video -> R.string.link_add_for_video
            AL.SourceType.Live -> R.string.link_add_for_live
        }

        view.setTitle(headerTitle)

        // Live sources get descriptive tip content; for video, the tip's hint and action are
        // hidden.
        if (sourceType == AL.SourceType.Live) {
            tipPresenter.setContent(R.drawable.shape_label, R.string.live_action_link_description)
        } else {
            tipPresenter.view.setHintVisibility(false)
            tipPresenter.view.setActionVisibility(false)
        }

        val linkView = view.linkView
        linkPresenter = ItemLinkPresenter().apply {
            bindView(linkView)
        }
        linkView.setPresenter(linkPresenter)
        // The link row's action checks the current typed text immediately, skipping the delay.
        linkPresenter.setActionListener { checkLinkUrl(searchText) }
        linkPresenter.start()

        val itemHintView = view.hintView
        hintPresenter.bindView(itemHintView)
        itemHintView.setPresenter(hintPresenter)

        when (sourceType) {
            AL.SourceType.Video -> view.showHint(false)
            AL.SourceType.Live -> view.hideHint(false)
        }

        view.showTip(false)
        view.hideSearchResults(false)
        view.hideLink(false)
        view.hideError(false)
    }

    /**
     * Position changes need no handling here.
     */
    override fun onPositionChanged(position: Int) {
        return
    }

    enum class State { LINK, USER }

    // Checks the typed link after a short pause
    private fun scheduleLinkCheck() {
        checkDisposable?.dispose()
        // Because every new keystroke disposes this chain, only text left unchanged for 300 ms is
        // checked; keystrokes at 0 and 200 ms give one check at 500 ms.
        checkDisposable = Observable.timer(300, TimeUnit.MILLISECONDS)
            .flatMap {
                ActionLinksController.checkLink(searchText)
            }
            // flatMap may hand the result on from the timer's thread: the views are touched on the main thread only.
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isValid) {
                    view.showLink(true)
                    view.hideHint(true)
                    view.hideError(true)
                    applyLinkValid(true)
                } else {
                    view.hideLink(true)
                    view.hideHint(true)

                    // The error row appears only when the result carries error text; otherwise the
                    // link and hint are simply hidden.
                    it.errorText?.let { errorText ->
                        view.setErrorText(errorText)
                        view.showError(true)
                    }
                    applyLinkValid(false)
                }
            }, {
                // A failed check marks the link invalid and drops the handle, like completion
                // below.
                applyLinkValid(false)
                checkDisposable = null
            }, {
                checkDisposable = null
            })
    }

    private fun applyLinkValid(valid: Boolean) {
        linkPresenter.setValid(valid)
    }

    /**
     * Keeps the link row and the search query in step with the typed text.
     */
    private fun setLinkText(link: String) {
        linkPresenter.setLink(link)
        searchParams.setQuery(link)
    }
}
