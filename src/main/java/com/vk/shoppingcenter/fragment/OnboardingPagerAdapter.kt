/*
 * Builds one page view per position from market_onboarding_page, with the page's image, title and
 * subtitle. The view itself serves as the page key.
 */
package com.vk.shoppingcenter.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dalsaza.lite.R

/** Shows the onboarding pages in a ViewPager. */
class OnboardingPagerAdapter(private val pages: List<OnboardingPage>) : PagerAdapter() {
    override fun getCount() = pages.size

    /**
     * instantiateItem returns the view as its key, so a key matches only that same view object.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        val view = LayoutInflater.from(container.context).inflate(R.layout.market_onboarding_page, container, false)
        view.findViewById<ImageView>(R.id.onboarding_image).setImageResource(page.image)
        view.findViewById<TextView>(R.id.onboarding_title).setText(page.title)
        view.findViewById<TextView>(R.id.onboarding_subtitle).setText(page.subtitle)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key is the view added in instantiateItem, so removing it undoes that add.
        container.removeView(obj as View)
    }
}
