/*
 * Drives paging for a RecyclerPaginatedView. build creates the helper and binds it, which wires
 * the refresh, retry and scroll listeners and by default starts a reload. Every page request
 * passes through track, which marks loading and records the subscription so reload, reset and
 * release can cancel it. After each page is emitted, track moves the offset and switches the view
 * to list or empty, or to error on failure. The provider both creates each page Observable and
 * subscribes to it, so nothing loads unless it subscribes.
 */
package com.vk.lists

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * Loads a list page by page into a RecyclerPaginatedView: the first page on bind, a reload on
 * refresh or retry, the next page when the list is scrolled near its end, and sets the view's
 * state (list, empty, error) after each page.
 */
class PaginationHelper private constructor(
    private val provider: PagedDataProvider<Any?>,
    private val builder: Builder,
    private var view: RecyclerPaginatedView
) {
    interface DataInfoProvider {
        fun isEmpty(): Boolean

        fun hasError(): Boolean = false
    }

    /**
     * Pages by offset (loadPage, reloadPage, subscribeData) or by the cursor the server sends
     * (reload, loadNext, handleResponse, with setNextFrom): a provider writes one of the two sets.
     */
    interface PagedDataProvider<T> {
        /**
         * The defaults call their partners in the other set, so the set left unwritten falls
         * through to the written one. loadPage passes nextFrom when it is set, else the offset as
         * text: nextFrom "x" gives loadNext("x"), and null with offset 30 gives loadNext("30").
         */
        fun loadPage(offset: Int, helper: PaginationHelper?): Observable<T> = loadNext(helper!!.nextFrom ?: offset.toString(), helper)
        fun reloadPage(helper: PaginationHelper?, isRefresh: Boolean): Observable<T> = reload(helper!!, isRefresh)
        fun subscribeData(observable: Observable<T>?, isReload: Boolean, helper: PaginationHelper?): Unit = handleResponse(observable!!, isReload, helper!!)
        fun reload(helper: PaginationHelper, isRefresh: Boolean): Observable<T> = reloadPage(helper, isRefresh)
        fun loadNext(from: String, helper: PaginationHelper): Observable<T> = loadPage(from.toInt(), helper)
        fun handleResponse(observable: Observable<T>, isRefresh: Boolean, helper: PaginationHelper): Unit = subscribeData(observable, isRefresh, helper)
    }

    /** A PagedDataProvider under the names some callers use; clear() is called before a reload. */
    interface DataSource<T> : PagedDataProvider<T> {
        fun loadNext(offset: Int, helper: PaginationHelper): Observable<T>
        override fun reload(helper: PaginationHelper, isRefresh: Boolean): Observable<T>
        fun subscribeToPage(page: Observable<T>?, fromCache: Boolean, helper: PaginationHelper)
        fun clear() {}

        override fun loadPage(offset: Int, helper: PaginationHelper?) = loadNext(offset, helper!!)
        /**
         * clear() runs after reload has built the Observable but before subscribeToPage subscribes
         * to it.
         */
        override fun reloadPage(helper: PaginationHelper?, isRefresh: Boolean) = reload(helper!!, false).also { clear() }
        override fun subscribeData(observable: Observable<T>?, isReload: Boolean, helper: PaginationHelper?) =
            subscribeToPage(observable, false, helper!!)
    }

    /** A cursor-paged provider under the names some callers use: loadSearchData loads the page from the cursor. */
    interface DataProvider<T> : PagedDataProvider<T> {
        fun loadData(helper: PaginationHelper?, refresh: Boolean): Observable<T>
        fun onNewData(observable: Observable<T>?, refresh: Boolean, helper: PaginationHelper?)
        fun loadSearchData(nextFrom: String?, helper: PaginationHelper?): Observable<T>

        override fun reload(helper: PaginationHelper, isRefresh: Boolean) = loadData(helper, isRefresh)
        override fun loadNext(from: String, helper: PaginationHelper) = loadSearchData(from, helper)
        override fun handleResponse(observable: Observable<T>, isRefresh: Boolean, helper: PaginationHelper) =
            onNewData(observable, isRefresh, helper)
    }

    open class Builder(internal val provider: PagedDataProvider<*>) {
        internal var dataInfoProvider: DataInfoProvider? = null
        internal var preloadCallback: PreloadCallback? = null
        /**
         * A page holds 30 items by default; with advanceByPage this is the step added to
         * nextOffset per page.
         */
        internal var pageSize = 30
        internal var startOffset = 0
        /**
         * When true, build starts loading the first page at once.
         */
        internal var reloadOnBind = true
        /**
         * Only createWithOffset sets this.
         */
        internal var advanceByPage = false

        fun setDataInfoProvider(provider: DataInfoProvider) = apply { dataInfoProvider = provider }

        fun setPreloadCallback(callback: PreloadCallback?) = apply { preloadCallback = callback }

        fun setPageSize(size: Int) = apply { pageSize = size }

        fun setStartOffset(offset: Int) = apply { startOffset = offset }

        fun setReloadOnBind(reload: Boolean) = apply { reloadOnBind = reload }

        fun setClearOnReload(clear: Boolean) = this

        fun setLoadingEnabledByDefault(enabled: Boolean) = this

        @Suppress("UNCHECKED_CAST")
        fun build(view: RecyclerPaginatedView) =
            PaginationHelper(provider as PagedDataProvider<Any?>, this, view).apply { bind() }
    }

    class PaginationBuilder(provider: PagedDataProvider<*>) : Builder(provider)
    companion object {
        @JvmStatic
        fun createBuilder(provider: PagedDataProvider<*>) = Builder(provider)

        /** Pages by offset: each page loaded moves the next offset on by the page size. */
        @JvmStatic
        fun createWithOffset(provider: PagedDataProvider<*>) = Builder(provider).apply { advanceByPage = true }
    }

    private val disposables = CompositeDisposable()
    private var loading = false
    private var canLoadMore = true
    /**
     * Reload and reset put this back to startOffset, and each page adds pageSize only with
     * advanceByPage: start 0 and page size 30 give 30 after the first page and 60 after the
     * second.
     */
    var nextOffset = builder.startOffset

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, are handled;
            // other layouts never trigger loading.
            val last = (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
            builder.preloadCallback?.preload(last)
            val count = recyclerView.adapter?.itemCount ?: 0
            // Loads when the last visible row is within 5 of the end and nothing is in flight:
            // with 30 items, showing row 25 starts the next page and row 24 does not.
            if (!loading && canLoadMore && last >= count - 5) loadNext()
        }
    }

    fun getPageSize() = builder.pageSize

    /**
     * Holds Int.MAX_VALUE until setTotalCount is called.
     */
    var totalCount = Int.MAX_VALUE
        private set

    fun setTotalCount(count: Int) {
        totalCount = count
    }

    @get:JvmName("pageSize")
    val pageSize get() = builder.pageSize

    /** The cursor of the next page; none means the list has no more pages. */
    var nextFrom: String? = null
        private set

    fun setNextFrom(from: String?) {
        nextFrom = from
        // A null or empty cursor stops scroll loading; any other value turns it back on.
        canLoadMore = !from.isNullOrEmpty()
    }

    /** A request of the list's own (e.g. of new items) that ends with the helper. */
    fun <T> wrapRequest(observable: Observable<T>, @Suppress("UNUSED_PARAMETER") silent: Boolean): Observable<T> =
        observable.doOnSubscribe { disposables.add(it) }

    fun setCanLoadMore(canLoadMore: Boolean) {
        this.canLoadMore = canLoadMore
    }

    /** Moves the helper onto a view; reload = load the first page from the offset again. */
    fun attach(view: RecyclerPaginatedView, reload: Boolean, showLoading: Boolean, offset: Int) {
        // The scroll listener moves from the old view's list to the new one, so only one list
        // drives loading.
        this.view.recyclerView.removeOnScrollListener(scrollListener)
        this.view = view
        view.setOnRefreshListener { reload(true) }
        view.recyclerView.addOnScrollListener(scrollListener)
        if (showLoading) view.showLoading()
        // Unlike reload(), this leaves nextFrom as it was.
        if (reload) {
            disposables.clear()
            canLoadMore = true
            provider.subscribeData(track(provider.reloadPage(this, false)), true, this)
        }
        nextOffset = offset
    }

    private fun bind() {
        view.setOnRefreshListener { reload(true) }
        // Retry shows the spinner itself, because reload changes the view only when a page arrives
        // or fails.
        view.setOnReloadRetryClickListener {
            view.showLoading()
            reload(false)
        }
        view.recyclerView.addOnScrollListener(scrollListener)
        view.showLoading()
        // With reloadOnBind false the view stays on loading until the caller starts a load, e.g.
        // through reload().
        if (builder.reloadOnBind) reload(false)
    }

    fun reload() = reload(false)

    /** Drops the pages in flight and starts over from the first offset on the next reload. */
    fun reset() {
        disposables.clear()
        nextOffset = builder.startOffset
        canLoadMore = true
    }

    fun setHasMore(hasMore: Boolean) = setCanLoadMore(hasMore)

    private fun reload(isRefresh: Boolean) {
        // Cancelling the pages in flight first keeps a late older page from being applied over the
        // reloaded one.
        disposables.clear()
        nextOffset = builder.startOffset
        nextFrom = null
        canLoadMore = true
        // The reload flag passed to the provider is always true here.
        provider.subscribeData(track(provider.reloadPage(this, isRefresh)), true, this)
    }

    private fun loadNext() {
        // Uses nextOffset as it is now; for cursor providers the default loadPage substitutes
        // nextFrom.
        provider.subscribeData(track(provider.loadPage(nextOffset, this)), false, this)
    }

    /**
     * Each operator wraps the provider's Observable, so the provider's own subscriber still sees
     * the same pages and errors.
     */
    private fun <T> track(observable: Observable<T>): Observable<T> = observable
        .doOnSubscribe {
            loading = true
            disposables.add(it)
        }
        .doAfterNext {
            // Runs after the provider's subscriber has handled the page, so the data is in place
            // before the empty check reads it.
            if (builder.advanceByPage) nextOffset += builder.pageSize
            onPageShown()
        }
        .doOnError {
            loading = false
            // showError also stops the pull-to-refresh spinner.
            view.showError()
        }

    private fun onPageShown() {
        loading = false
        view.finishRefreshing()
        // With no DataInfoProvider the list is always shown.
        if (builder.dataInfoProvider?.isEmpty() == true) {
            view.showEmpty(EmptyViewConfiguration.DEFAULT)
        } else {
            view.showList()
        }
    }

    fun release() {
        // dispose, unlike clear, makes the composite dispose any later subscription at once, so
        // the helper cannot load again.
        disposables.dispose()
        view.recyclerView.removeOnScrollListener(scrollListener)
    }
}

/**
 * Both extensions are build under other names.
 */
fun PaginationHelper.Builder.bindTo(view: RecyclerPaginatedView) = build(view)

fun PaginationHelper.Builder.bind(view: RecyclerPaginatedView) = build(view)
