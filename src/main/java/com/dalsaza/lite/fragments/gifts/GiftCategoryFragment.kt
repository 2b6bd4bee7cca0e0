/*
 * Shows one gift category as a searchable grid and opens the send screen for gifts the user does
 * not yet own. The category, recipient ids, balance and ref all come from the arguments Bundle
 * that show() builds. loadPage reads that Bundle and hands the gift list to the grid. filterGifts
 * swaps the shown items on each search. A broadcast after a gift is sent updates ownership and
 * remaining stock in place, and computeColumnCount sizes the cells from the list's measured size.
 */
package com.dalsaza.lite.fragments.gifts

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.vk.common.functions.VoidF1
import com.vk.core.util.ToastUtils
import com.vk.dto.gift.CatalogedGift
import com.vk.dto.gift.GiftCategory
import com.vk.extensions.applyConfigurator
import com.vk.extensions.applyThemeAttr
import com.vk.navigation.Navigator
import com.vk.stickers.StickerSearchUtils
import com.dalsaza.lite.R
import com.dalsaza.lite.TabletDialogActivity
import com.dalsaza.lite.fragments.grid.GridFragment
import com.dalsaza.lite.ui.SearchViewWrapper
import com.dalsaza.lite.ui.decorations.CardItemDecoration
import com.dalsaza.lite.ui.decorations.FitGridItemDecoration

import io.reactivex.disposables.CompositeDisposable

import me.grishka.appkit.utils.V

class GiftCategoryFragment : GridFragment<CatalogedGift>(Int.MAX_VALUE) {

    private var category: GiftCategory? = null

    private var itemWidth: Int = 0
    private var minItemSize: Int = 0
    private var padding: Int = 0
    /**
     * Passed unchanged to GiftSendFragment; read from the "balance" argument in onCreate.
     */
    private var balance: Int = 0
    /**
     * Set only when exactly one recipient id was passed, so ownership is marked only for sends to
     * a single user.
     */
    private var ownerId: Int? = null
    private var userIds: ArrayList<Int>? = null

    private val disposables = CompositeDisposable()

    /**
     * True while a non-empty normalized query is active; passed to the trackers and the send
     * screen.
     */
    private var hasQuery = false

    private lateinit var searchViewWrapper: SearchViewWrapper

    init {
        setLayoutRes(R.layout.layout_gift_category)
    }

    private val gridDecoration = FitGridItemDecoration()
    /**
     * Filled in onCreate with the padding of the bg_onboarding_btn drawable. Its sides are added
     * to each cell's size in computeColumnCount.
     */
    private val paddingRect = Rect()

    private val giftClickListener = object : VoidF1<CatalogedGift> {
        override fun accept(gift: CatalogedGift) {
            openGift(gift)
        }
    }

    private val giftSentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The sent gift is matched to this category's copy by gift id; gifts from other
            // categories leave the grid untouched.
            val gift = intent.getParcelableExtra<CatalogedGift>("gift")
            val uids = intent.getIntArrayExtra("user_ids")
            val categoryGift = category?.getGiftsById()?.get(gift.gift.id)
            if (categoryGift != null) {
                var needDataChanged = false
                val uid = ownerId
                // A unique gift becomes owned only if the single recipient is among the ids the
                // gift was sent to.
                if (categoryGift.isUnique() && uid != null) {
                    if (uids.contains(uid)) {
                        categoryGift.owned = true
                        needDataChanged = true
                    }
                }
                val giftLimited = categoryGift.remaining
                if (giftLimited != null) {
                    // Stock drops by one per recipient; for example, 5 remaining sent to 2 users
                    // leaves 3, and a sold-out gift is removed from the category list.
                    categoryGift.remaining = giftLimited - uids.size
                    if (categoryGift.isSoldOut()) {
                        category?.getGifts()?.remove(categoryGift)
                    }
                    needDataChanged = true
                }
                if (needDataChanged && getGridAdapter() != null) {
                    getGridAdapter().notifyDataSetChanged()
                }
            }
        }
    }

    private val searchListener = object : SearchViewWrapper.SearchQueryListener {
        override fun onQueryChanged(query: String?) {
            // Typing alone does not filter; only clearing the query restores the full list here,
            // while submitted and delayed queries run the search below.
            if (query == null || query.length == 0) {
                filterGifts("")
            }
        }

        override fun onQuerySubmitted(query: String?) {
            filterGifts(query ?: "")
        }

        override fun onQueryChangedDelayed(value: String?) {
            filterGifts(value ?: "")
        }
    }

    private fun filterGifts(query: String) {
        val q = StickerSearchUtils.normalizeQuery(query)
        hasQuery = q.isNotEmpty()
        // An empty query leaves this as the whole category list, so clearing the search shows
        // every gift again.
        var resultList = category?.getGifts()
        if (hasQuery) {
            GiftsTracker.trackSearch()
            // In the sticker category, every non-unique gift is kept at the front in catalog
            // order, whatever the query.
            val stickers = if (this.isStickerCategory()) {
                category?.getGifts()?.filter { gift: CatalogedGift ->
                    !gift.isUnique()
                } ?: emptyList()
            } else {
                emptyList()
            }
            val searchedGifts = category?.getGifts()?.filter {
                it !in stickers && it.isGiftMatchRequest(q)
            } ?: emptyList()
            // Matches come after the kept stickers, reordered by GiftOrder so owned gifts go last.
            resultList = ArrayList(stickers + searchedGifts.sortedWith(GiftOrder()))
        }
        items = resultList as ArrayList<CatalogedGift>?
        list.post { notifyItemsChanged() }
    }

    private fun openGift(catalogedGift: CatalogedGift) {
        // Owned gifts cannot be bought again; tapping one only shows a toast, worded differently
        // for sticker packs.
        val needToBuy = !catalogedGift.owned
        if (needToBuy) {
            GiftsTracker.trackGiftClick(catalogedGift.gift.id, hasQuery)
            GiftSendFragment.show(requireActivity(), userIds, catalogedGift, balance, arguments?.getString("ref")
                ?: "", hasQuery)
        } else {
            ToastUtils.showToast(if (catalogedGift.gift.stickerPack == null) R.string.gift_x_owned else R.string.gift_sticker_x_owned)
        }
    }

    private fun setupSearch() {
        val requireActivity = this.requireActivity()
        searchViewWrapper = SearchViewWrapper(requireActivity, searchListener)
        setHasOptionsMenu(true)
        with(toolbar) {
            // Builds the search menu directly on the toolbar's own menu instead of waiting for the
            // host's options menu pass.
            onCreateOptionsMenu(menu, requireActivity.menuInflater)
        }
    }

    private fun isStickerCategory(): Boolean {
        val category = this.category
        // The category is treated as stickers only when its name is exactly "stickers".
        return category != null && category.getName() == "stickers"
    }

    override fun createAdapter(): GridAdapter<*> {
        return object : GridAdapter<GiftHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftHolder {
                val holder = GiftHolder(parent)
                holder.setClickListener(giftClickListener)
                // itemWidth changes whenever computeColumnCount runs, so the size is applied both
                // on creation and on every bind.
                holder.setSize(itemWidth)
                return holder
            }

            override fun onBindViewHolder(holder: GiftHolder, position: Int) {
                holder.setSize(itemWidth)
                super.onBindViewHolder(holder, position)
            }

            override fun getImageUrl(position: Int, index: Int): String? {
                // Images are requested at minItemSize, not at the possibly enlarged itemWidth.
                return items[position].gift.getImageUrl(minItemSize)
            }

            override fun getImageCount(position: Int): Int {
                return 1
            }
        }
    }

    override fun computeColumnCount(): Int {
        // For example, a height of 1000 with minItemSize 100 and no vertical padding gives
        // rowCount 10.0. That is lowered to 9.5, so itemWidth becomes 1000 / 9.6, or 104, leaving
        // part of a tenth row visible. A rowCount of 10.5 keeps itemWidth at 100.
        val availableHeight = (list.height - padding).toFloat()
        val vertPadding = paddingRect.top
        var rowCount = availableHeight / (minItemSize + vertPadding)
        val fractionalPart = rowCount - rowCount.toInt()
        // when the row count is close to a whole number, the items are enlarged so that only part of the last row fits
        itemWidth = minItemSize
        if (fractionalPart <= 0.25f || fractionalPart > 0.75f) {
            rowCount -= 0.5f
            itemWidth = (availableHeight / (rowCount.toInt() + 0.6f) - vertPadding).toInt()
        }
        val emptyAvailableWidth = list.width - padding - padding
        var horizPadding = paddingRect.left + paddingRect.right
        var cellWidth = itemWidth + horizPadding
        // At least one column is always returned, even when a single cell is wider than the list.
        val columnCount = maxOf(emptyAvailableWidth / (cellWidth + itemSpacing), 1)
        // The leftover is the width not taken by the columns and their fixed itemSpacing. For
        // example, 680 available at 123 per column and 8 spacing gives 5 columns.
        var width = emptyAvailableWidth - (cellWidth + itemSpacing) * columnCount
        // the remaining width is spread over the gaps between the columns
        width /= maxOf(columnCount - 1, 1)
        gridDecoration.setColumnsAndSpacing(columnCount, width)
        // Cells are resized in onBindViewHolder, so a full rebind applies the new itemWidth.
        getGridAdapter().notifyDataSetChanged()
        return columnCount
    }

    override fun setupItemDecoration(): CardItemDecoration? {
        // Removing first keeps repeated setup calls from stacking the same decoration. Null is
        // returned because spacing comes from gridDecoration.
        list.removeItemDecoration(gridDecoration)
        list.addItemDecoration(gridDecoration)
        return null
    }

    /**
     * Offset and count are ignored; the whole category comes from the "data" argument in one page.
     */
    override fun loadPage(offset: Int, count: Int) {
        arguments?.getParcelable<GiftCategory>("data")?.let {
            category = it
            setTitle(it.getTitle())
            onDataLoaded(it.getGifts())
            GiftsTracker.trackCategoryOpen()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!loaded) {
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            ContextCompat.getDrawable(it, R.drawable.bg_onboarding_btn)?.getPadding(paddingRect)
        }
        // The drawable's left padding is taken off the grid spacing, so the list edge accounts for
        // the cell background's own inset.
        padding = resources.getDimensionPixelSize(R.dimen.grid_item_space) - paddingRect.left
        minItemSize = resources.getDimensionPixelSize(R.dimen.avatar_pick_spacing)
        arguments?.run {
            balance = getInt("balance")
            userIds = getIntegerArrayList("uids")
        }
        userIds?.let {
            if (it.size == 1) {
                ownerId = it[0]
            }
        }
        setRefreshEnabled(false)
        // The receiver is registered on the activity with a permission, so only broadcasters
        // holding that permission reach it. It is unregistered in onDestroy, matching this
        // onCreate.
        requireActivity().registerReceiver(giftSentReceiver,
            IntentFilter(GiftSendFragment.ACTION_GIFT_SENT),
            "com.dalsaza.lite.permission.ACCESS_DATA", null
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The passed menu is ignored; the toolbar's menu is cleared so repeated calls do not add
        // the search item twice.
        toolbar.menu.clear()
        searchViewWrapper.inflateMenu(toolbar.menu, inflater!!)
        searchViewWrapper.setVisible(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(giftSentReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.applyThemeAttr(R.attr.header_tint)
        list.setPadding(padding, padding, padding, padding)
        setNavigationIcon(R.drawable.ic_close_24)
        setupSearch()
    }

    // gifts the user already owns go last
    private class GiftOrder : Comparator<CatalogedGift> {
        override fun compare(first: CatalogedGift, second: CatalogedGift): Int {
            return compareValues(first.owned, second.owned)
        }
    }

    companion object {

        /**
         * Fixed gap counted once per column when fitting columns into the list width.
         */
        private val itemSpacing = V.dp(8.0f)

        fun show(
            context: Activity,
            uids: ArrayList<Int>,
            giftCategory: GiftCategory,
            balance: Int,
            ref: String
        ) {
            // These keys are the ones read back in onCreate, loadPage and openGift.
            val args = Bundle()
            args.putIntegerArrayList("uids", uids)
            args.putParcelable("data", giftCategory)
            args.putInt("balance", balance)
            args.putString("ref", ref)
            // Inside a tablet dialog activity the fragment opens in place; otherwise a navigator
            // is configured to open it.
            if (context is TabletDialogActivity) {
                context.openFragment(GiftCategoryFragment::class.java, args)
            } else {
                val navigator = Navigator(GiftCategoryFragment::class.java, args)
                navigator.applyConfigurator(TabletDialogActivity.Configurator())
                navigator.open(context)
            }
        }
    }

}
