/*
 * A pager of onboarding pages with a next button, a page indicator and a close button. setPages
 * must be called before use: it installs the adapter, the function that maps a page index to the
 * next button's text resource, and the indicator's page count. Paging, whether by swipe or by
 * goToNextPage, reaches updatePage through the page-change listener, which keeps the button text
 * and the indicator in step. Both the close button and a next press on the last page invoke
 * onFinishedListener.
 */
package com.vk.shoppingcenter.fragment

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.vk.core.widget.PageIndicator
import com.vk.extensions.inflateLayout
import com.dalsaza.lite.R

class OnboardingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Set by the host; while it is null, finishing does nothing.
     */
    var onFinishedListener: (() -> Unit)? = null
    private lateinit var pager: ViewPager
    private lateinit var nextButton: Button
    private lateinit var pageIndicator: PageIndicator
    private lateinit var closeButton: ImageView
    /**
     * Returns a string resource id for a position. It stays null until setPages, so updatePage
     * leaves the button text alone before then.
     */
    private var pageTitleProvider: ((Int) -> Int)? = null
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            this@OnboardingView.updatePage(position)
        }
    }

    init {
        inflateLayout(this, R.layout.market_onboarding_view, true)
        pager = findViewById(R.id.pager)
        nextButton = findViewById(R.id.next_button)
        pageIndicator = findViewById(R.id.page_indicator)
        closeButton = findViewById(R.id.close_button)
        nextButton.setOnClickListener {
            goToNextPage()
        }
        closeButton.setOnClickListener {
            onFinishedListener?.invoke()
        }
        pager.addOnPageChangeListener(pageChangeListener)
    }

    private fun updatePage(position: Int) {
        pageTitleProvider?.let {
            nextButton.setText(it(position))
        }
        pageIndicator.setCurrentPage(position, true)
    }

    fun setPages(adapter: PagerAdapter, pageTitleProvider: (Int) -> Int) {
        pager.adapter = adapter
        this.pageTitleProvider = pageTitleProvider
        pageIndicator.setCountOfPages(adapter.count)
        // Shows page 0's button text and indicator state immediately instead of waiting for a page
        // change.
        updatePage(0)
    }

    fun goToNextPage() {
        val currentPage = pager.currentItem
        val pageCount = pager.adapter?.count ?: 0
        // The press finishes instead of paging when there is no adapter or no pages, no current
        // item, or the last page is reached. For example, with 4 pages, item 3 finishes and item 1
        // moves to 2.
        if (pageCount <= 0 || currentPage == -1 || currentPage >= pageCount - 1) {
            onFinishedListener?.invoke()
        } else {
            pager.setCurrentItem(currentPage + 1, true)
        }
    }
}
