/*
 * Drives the collection sheet with the owner's links. start gives the view this presenter, sets
 * the titles, shows the sheet and marks it opened. The view then passes its list to bindRecycler,
 * which builds a PaginationHelper over AddWallDataProvider in pages of 10, with this as its
 * emptiness check. Subscriptions go through addDisposable and are all disposed when the sheet is
 * dismissed, which also marks it closed.
 */
package com.dalsaza.lite.actionlinks.views.fragments.wall

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.dalsaza.lite.actionlinks.AL
import com.dalsaza.lite.actionlinks.views.fragments.show.ShowCollectionContract
import com.dalsaza.lite.actionlinks.views.fragments.show.ShowCollectionPresenter
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.EmptyViewConfiguration
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.SimpleAdapter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The owner's links and products in the collection sheet, page by page from the server's cursor;
 * a tap closes the sheet and hands the link to the listener.
 */
class AddWallPresenter(
    private val ownerId: Int,
    val view: ShowCollectionContract,
    val listener: AL.ActionLinkCallback?,
    private val selectionMode: Boolean = false
) : ShowCollectionPresenter, PaginationHelper.DataInfoProvider {
    /**
     * The last subscription added; it stays set after dismissal clears the composite.
     */
    var disposable: Disposable? = null
    val filter = AL.SearchParams("")
    val adapter: SimpleAdapter<AL.BaseItem, *> = LinksAdapter()
    /** The count for a hint row above the links; none or 0 shows no hint (nothing here sets one). */
    var count: Number? = null
    /**
     * clear disposes everything added and leaves the composite usable for a later opening.
     */
    private val disposables = CompositeDisposable()
    private var recycler: RecyclerPaginatedView? = null
    private var helper: PaginationHelper? = null
    private var opened = false

    override val dismissListener = DialogInterface.OnDismissListener {
        opened = false
        disposables.clear()
    }

    fun getOwnerId() = ownerId

    fun isSelectionMode() = selectionMode

    fun start() {
        view.setPresenter(this)
        view.setTitle(R.string.action_link_my_links)
        view.setSelectionTitle(R.string.action_link_attach)
        view.show()
        opened = true
    }

    fun addDisposable(d: Disposable) {
        disposable = d
        disposables.add(d)
    }

    /**
     * Does nothing before bindRecycler, while recycler is null.
     */
    fun showEmpty() {
        recycler?.showEmpty(EmptyViewConfiguration.DEFAULT)
    }

    /**
     * True while no row is a LinkBaseItem, so a page made only of other rows still counts as
     * empty.
     */
    override fun isEmpty() = adapter.items.none { it is AL.LinkBaseItem }

    override fun isOpened() = opened

    /**
     * Does nothing before bindRecycler has built the helper.
     */
    override fun reopen() {
        helper?.reload()
    }

    override fun bindRecycler(recycler: RecyclerPaginatedView) {
        this.recycler = recycler
        recycler.setAdapter(adapter)
        recycler.setType(AbstractPaginatedView.LayoutType.GRID).setColumnCountProvider(ColumnCounter(recycler)).bind()
        helper = PaginationHelper.createBuilder(AddWallDataProvider(this)).setPageSize(10).setDataInfoProvider(this).build(recycler)
    }

    override fun isSelectable() = selectionMode

    /**
     * Only closes the sheet; no link is handed to the listener here.
     */
    override fun onSelectionClicked() = view.dismiss()

    /** Rows: links and products (a product row says so). */
    class LinksAdapter : SimpleAdapter<AL.BaseItem, LinksAdapter.Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.action_link_item, parent, false) as TextView)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            val res = holder.text.resources
            // ProductItem is tested first, so an item that is also a LinkBaseItem gets the product
            // wording around its title.
            holder.text.text = when (item) {
                is AL.ProductItem -> res.getString(R.string.action_link_product, item.link.title)
                is AL.LinkBaseItem -> item.link.title
                else -> ""
            }
            // Set on every bind because holders are reused; rows that aren't a LinkBaseItem, or
            // have no onAction, ignore taps.
            holder.text.setOnClickListener { (item as? AL.LinkBaseItem)?.onAction?.invoke() }
        }

        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
    }
}
