/*
 * Creates the TabLayout and hands it to the pager holder, whose setter links tabs to pages once
 * both views exist; show and hide only toggle visibility and do nothing before createView.
 */
package com.vk.catalog2.core.holders.containers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.vk.catalog2.core.holders.common.CatalogViewHolder

/** The tabs of the pager's pages. */
class TabLayoutVh(private val viewPagerVh: ViewPagerVh) : CatalogViewHolder {
    private var tabs: TabLayout? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        TabLayout(inflater.context).also {
            tabs = it
            viewPagerVh.tabLayout = it
        }

    fun show() {
        tabs?.visibility = View.VISIBLE
    }

    fun hide() {
        tabs?.visibility = View.GONE
    }
}
