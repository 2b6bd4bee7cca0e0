/*
 * Stacks the header view holders in an AppBarLayout above the content switcher inside a
 * CoordinatorLayout, so the header slides away as the content scrolls. Showing blocks and pausing
 * go to the content switcher; the other CatalogVh calls keep the interface's defaults. destroy
 * tears down the headers first, then the content.
 */
package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.containers.SwitchCatalogVh

/** The header pieces (search bar, tabs) above the content; they scroll away with the content's list. */
class HidingToolbarVh(private val contentVhs: List<CatalogViewHolder>, private val nestedScrollingChild: SwitchCatalogVh) : CatalogVh {
    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = CoordinatorLayout(context)
        val appBar = AppBarLayout(context)
        val header = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        contentVhs.forEach { header.addView(it.createView(inflater, header, savedInstanceState)) }
        appBar.addView(header, AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // SCROLL lets the header leave as the list scrolls up; ENTER_ALWAYS brings it back at
            // the first downward scroll, not only at the top of the list.
            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        })
        root.addView(appBar, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(nestedScrollingChild.createView(inflater, root, savedInstanceState),
            CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                // This behavior lays the content out below the app bar and feeds the content's
                // nested scrolling to the app bar, which is what moves the header.
                behavior = AppBarLayout.ScrollingViewBehavior()
            })
        return root
    }

    override fun showBlock(block: UIBlock) = nestedScrollingChild.showBlock(block)

    override fun pause() = nestedScrollingChild.pause()

    override fun destroy() {
        contentVhs.forEach { it.destroy() }
        nestedScrollingChild.destroy()
    }
}
