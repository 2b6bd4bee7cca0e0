/*
 * Shows each child of the shown block as a pager page holding a plain list of its communities,
 * filtered by a lowercased query. Changing the blocks or the query rebuilds every page, since the
 * adapter reports every old page as gone. The tab layout may arrive before or after the pager;
 * whichever comes second links the two.
 */
package com.vk.catalog2.core.holders.containers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogVh

/** One page per child block of the catalog; a query narrows every page to the names that hold it. */
class ViewPagerVh(private val configuration: CatalogConfiguration, private val entryParams: CatalogEntryPointParams) : CatalogVh {
    private var pager: ViewPager? = null
    private var blocks: List<UIBlock> = emptyList()
    private var query = ""
    var tabLayout: TabLayout? = null
        set(value) {
            field = value
            // Links only when the pager already exists; otherwise createView does it.
            pager?.let { value?.setupWithViewPager(it) }
        }

    private val adapter = object : PagerAdapter() {
        override fun getCount() = blocks.size

        override fun getPageTitle(position: Int) = blocks[position].title

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is how a
        // new query or new blocks reach pages already built.
        override fun getItemPosition(obj: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val list = RecyclerView(container.context)
            list.layoutManager = LinearLayoutManager(container.context)
            list.adapter = GroupsListAdapter(configuration.uiBlockViewFactory()).apply {
                // Matching is a substring test on the lowercased name: the query cat keeps Cat
                // Lovers and drops Dogs, and the empty query keeps everything.
                setItems(blocks[position].items.filter { it.name.lowercase().contains(query) }, false)
            }
            container.addView(list)
            return list
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val pager = ViewPager(inflater.context)
        // A generated id gives the pager the view id it needs to save and restore its state.
        pager.id = View.generateViewId()
        pager.adapter = adapter
        this.pager = pager
        tabLayout?.setupWithViewPager(pager)
        return pager
    }

    override fun showBlock(block: UIBlock) {
        blocks = block.children
        adapter.notifyDataSetChanged()
    }

    override fun setQuery(query: String) {
        this.query = query.lowercase()
        adapter.notifyDataSetChanged()
    }
}
