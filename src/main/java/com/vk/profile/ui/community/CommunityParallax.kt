/*
 * Keeps the community screen's toolbar in step with the header as the list scrolls. The
 * RecyclerView scroll listener sends each event to a HeaderScrollListener chosen by header type.
 * That listener fades the header overlay and the toolbar background, slides the toolbar title and
 * reports whether the header counts as expanded. A change in that state animates a blend between
 * the header and toolbar colours on the toolbar icons and posts a StatusBarUpdater. Scroll events
 * do nothing until setHeaderView supplies a header. With parallax off, the content sits below the
 * toolbar, which is drawn opaque.
 */
package com.vk.profile.ui.community

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.ColorUtils
import com.vk.core.util.Screen
import com.vk.extensions.doOnLayout
import com.vk.extensions.runWhenLaidOut
import com.vk.extensions.toolbar.ToolbarExt
import com.vk.profile.adapter.di.CommunityFragmentUiScope
import com.vk.profile.ui.header.BaseHeaderView
import com.vk.profile.ui.header.CommunityHeaderView

class CommunityParallax(private val uiScope: CommunityFragmentUiScope, flag: Boolean) {

    /**
     * One drawable is installed as the toolbar background in init, and setToolbarAlpha only
     * recolours it, so it never has to be reassigned.
     */
    private val toolbarBackground : ColorDrawable = ColorDrawable()
    private var titleView: TextView? = null
    private var colorAnimator: ValueAnimator? = null
    private var toolbarColor = Color.WHITE
    private var titleColor = Color.WHITE
    private var headerColor = Color.WHITE
    private var toolbarBackgroundColor = Color.WHITE
    private var headerView: BaseHeaderView? = null
    /**
     * Weight given to ColorUtils.blend(headerColor, toolbarColor, progress); updateExpanded
     * animates it toward 1 when expanded and toward 0 otherwise.
     */
    private var progress = 0f
    /**
     * The listeners set this true once the cover has scrolled under the toolbar, or once the
     * overlay alpha passes 0.5.
     */
    private var expanded = true
    private var parallaxEnabled = true
    /**
     * While true, scroll callbacks and refreshScrollState change nothing, which freezes the
     * current toolbar look.
     */
    var isScrollLocked = false
    /**
     * dx and dy are ignored and state is rebuilt from the header's current top, so calling
     * onScrolled(view, 0, 0) simply re-syncs everything.
     */
    val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (parallaxEnabled && !isScrollLocked) headerView?.let { headerScrollListener?.onHeaderScrolled(it) }
        }
    }

    var headerScrollListener: HeaderScrollListener? = null
        private set

    internal val isExpanded: Boolean
        get() = expanded

    init {
        applyThemeColors()

        // When there is a container, it gets the background so the fade covers the whole container
        // rather than only the toolbar.
        if (uiScope.toolbarContainer == null) {
            uiScope.toolbar?.background = toolbarBackground
        } else {
            uiScope.toolbarContainer?.background = toolbarBackground
        }
        uiScope.toolbar?.apply {
            ToolbarExt.applyColors(this, titleColor, titleColor, toolbarColor, ColorStateList.valueOf(toolbarColor))
        }
        titleView = uiScope.toolbar?.findViewById(R.id.toolbar_title)
        titleView?.setTextColor(titleColor)

        with(uiScope) {
            recyclerView?.addOnScrollListener(scrollListener)
            // View positions are meaningless before the first layout, so title offset,
            // scroll-driven alphas and status bar are first synced here.
            recyclerView?.doOnLayout { view, _, _ ->
                updateTitlePosition()
                scrollListener.onScrolled(view as RecyclerView, 0, 0)
                updateStatusBar()
            }
        }
    }

    fun isParallaxEnabled(): Boolean = parallaxEnabled

    /**
     * Toolbar, title and header colours change only under the milkshake theme; otherwise only the
     * background colour used by setToolbarAlpha is refreshed.
     */
    fun applyThemeColors() {
        if (MilkshakeHelper.getIsMilkshakeThemeEnabled()) {
            toolbarColor = VKThemeHelper.color(R.attr.vk_background_content)
            titleColor = VKThemeHelper.color(R.attr.vk_tab_text_selected)
            toolbarBackgroundColor = VKThemeHelper.color(R.attr.ui_field_input)
            // The header tint is white except on a light-theme tablet in landscape.
            headerColor = if (isLandscapeLayout()) VKThemeHelper.color(com.vk.core.ui.R.attr.snippet_outline) else Color.WHITE
            // Uses the current progress so the toolbar tint matches wherever the expand animation
            // stands.
            val color = ColorUtils.blend(headerColor, toolbarColor, progress)
            uiScope.toolbar?.apply {
                ToolbarExt.applyColors(this, titleColor, titleColor, toolbarColor, ColorStateList.valueOf(color))
            }
            // Re-runs the scroll logic so the toolbar background is redrawn with the new
            // toolbarBackgroundColor.
            uiScope.recyclerView?.let { scrollListener.onScrolled(it, 0, 0) }
            titleView?.setTextColor(titleColor)
        } else {
            toolbarBackgroundColor = VKThemeHelper.color(R.attr.header_tint)
        }
    }

    fun setHeaderAlpha(alpha: Float) {
        headerView?.apply {
            overlay?.alpha = alpha
        }
        uiScope.toolbarTitle?.alpha = alpha
        // For example, alpha 0.5 gives 127, because toInt truncates 127.5.
        setToolbarAlpha((alpha * 255).toInt())
    }

    /**
     * Установка хедера
     */
    fun setHeaderView(headerView: BaseHeaderView?) {
        this.headerView = headerView
        headerView?.apply {
            // Row headers need their own fade timing, which is tied to the position of their row
            // view; every other header uses the cover-based listener.
            headerScrollListener = if (this is CommunityHeaderView.RowHeader)
                CommunityHeaderScrollListener()
            else BaseHeaderScrollListener()
        }
        // A null header, or one without parallax, turns parallax off.
        setParallaxEnabled(headerView?.hasParallax ?: false)
    }

    fun getUiScope() = uiScope

    /**
     * The margin is applied only after the toolbar has laid out, because its bottom is unknown
     * before then. The flag is stored at once, so updateTitlePosition and refreshScrollState
     * already see the new value.
     */
    fun setParallaxEnabled(parallaxEnabled: Boolean) {
        uiScope.toolbar?.runWhenLaidOut {
            val _top = if (parallaxEnabled) 0 else uiScope.toolbar!!.bottom
            val lp = uiScope.contentContainer!!.layoutParams as ViewGroup.MarginLayoutParams
            // This avoids a requestLayout when the margin is already correct.
            if (lp.topMargin != _top) {
                lp.topMargin = _top
                uiScope.contentContainer!!.requestLayout()
            }
        }
        this.parallaxEnabled = parallaxEnabled
        updateTitlePosition()
        refreshScrollState()
    }

    @Keep
    fun getToolbarBackgroundAndTitleAlpha(): Float {
        return toolbarBackground.alpha / 255f
    }

    @Keep
    fun setToolbarAlpha(alpha: Int) {
        // Keeps the RGB of toolbarBackgroundColor and replaces only its alpha, which must be
        // between 0 and 255.
        val background = androidx.core.graphics.ColorUtils.setAlphaComponent(toolbarBackgroundColor, alpha)
        toolbarBackground.color = background

        // The shadow and divider fade by the same fraction as the background.
        uiScope.toolbarShadow.alpha = alpha / 255f
        uiScope.toolbarDivider?.alpha = alpha / 255f
    }

    fun hideToolbar() {
        uiScope.toolbar?.visibility = View.INVISIBLE
    }

    fun showToolbar() {
        uiScope.toolbar?.visibility = View.VISIBLE
    }

    fun refreshThemeIfTablet() {
        if (Screen.isTablet()) applyThemeColors()
    }

    fun refreshScrollState() {
        if (isScrollLocked) return
        if (parallaxEnabled) {
            uiScope.recyclerView?.let {
                scrollListener.onScrolled(it, 0, 0)
                updateStatusBar()
            }
        } else {
            // Without parallax the overlay is hidden, the title is fully shown and unshifted, and
            // the toolbar is opaque with fixed colours.
            headerView?.overlay?.alpha = 0f
            uiScope.toolbarTitle?.apply {
                alpha = 1f
                translationY = 0f
            }
            setToolbarAlpha(255)
            uiScope.toolbar?.apply {
                ToolbarExt.applyColors(this, titleColor, titleColor, toolbarColor, ColorStateList.valueOf(toolbarColor))
            }
        }
    }

    /**
     * Repeats the margin, title offset and scroll refresh using the current flag, for example
     * after a layout change.
     */
    fun reapplyParallax() = setParallaxEnabled(parallaxEnabled)

    fun updateToolbarColor() {
        // With parallax off, refreshScrollState has already set fixed colours, and blending here
        // would overwrite them.
        if (!parallaxEnabled) return
        val color = ColorUtils.blend(headerColor, toolbarColor, progress)
        uiScope.toolbar?.apply {
            val titleColor = titleColor
            ToolbarExt.applyColors(this, titleColor, titleColor, color, ColorStateList.valueOf(color))
        }
        updateStatusBar()
    }

    /**
     * Сдвигает верхнюю границу контента под тулбар, когда обложка прокручена под него
     */
    private fun updateTitlePosition() {
        headerView?.apply {
            // This return leaves updateTitlePosition itself, not just the apply block.
            if (groupCover == null) return
            val scrolled = - top
            if (scrolled > groupCover!!.bottom - uiScope.toolbar!!.bottom && parallaxEnabled) uiScope.contentBoundsController.setTopOffset(uiScope.toolbar!!.bottom)
            else uiScope.contentBoundsController.setTopOffset(0)
        }
    }

    /**
     * The update runs only on phones under the milkshake theme. It is posted to the fragment view,
     * so it runs after the current frame's work.
     */
    private fun updateStatusBar() {
        if (MilkshakeHelper.getIsMilkshakeThemeEnabled() && !Screen.isTablet()) {
            uiScope.activity?.let {
                (uiScope.fragment as Fragment).view?.post(StatusBarUpdater(it, this@CommunityParallax))
            }
        }
    }

    inner class BaseHeaderScrollListener : HeaderScrollListener {
        override fun onHeaderScrolled(headerView: BaseHeaderView) {
            (headerView as LinearLayout).parent?.let {
                headerView.groupCover?.apply {
                    val scrolled = -headerView.top
                    val paddingBottom = bottom - uiScope.toolbar!!.bottom
                    updateTitlePosition()
                    // Once the cover is fully under the toolbar, the toolbar becomes opaque.
                    if (scrolled > paddingBottom) {
                        headerView.overlay?.visibility = View.VISIBLE
                        setToolbarAlpha(255)
                        updateExpanded(true)
                    } else {
                        headerView.overlay?.visibility = View.VISIBLE
                        // This works out to scrolled / paddingBottom. With paddingBottom 300 and
                        // scrolled 150, alpha is 0.5, which is not above 0.5, so the header is
                        // reported as not expanded.
                        val alpha = 1 - (paddingBottom - scrolled).toFloat() / paddingBottom
                        headerView.overlay?.alpha = alpha
                        setToolbarAlpha(0)
                        updateExpanded(alpha > 0.5f)
                    }
                    uiScope.toolbarTitle?.alpha = 1f

                    // Adds profileName's top to the tops of two of its ancestors to get the name's
                    // y position within the header.
                    val goofUp = headerView.profileName.top + (headerView.profileName.parent as View).top + (headerView.profileName.parent.parent as View).top
                    // The title is placed so that it reaches the toolbar's vertical centre as the
                    // name scrolls up, and the max clamps it at 0. With toolbar height 56, bottom
                    // 80, title height 20, goofUp 300 and scrolled 100, the result is 56 - 18 - 80
                    // + 200 = 158.
                    val target = Math.max(0, uiScope.toolbar!!.height - (uiScope.toolbar!!.height - uiScope.toolbarTitle!!.height) / 2 - uiScope.toolbar!!.bottom + (goofUp - scrolled)).toFloat()
                    uiScope.toolbarTitle!!.translationY = target
                }
            }
        }
    }

    /**
     * Вычисляет который должен показываться на фоне хедера, при этом учитывает не только
     * скроллинг но и изменение положения хедера
     */
    inner class CommunityHeaderScrollListener : HeaderScrollListener {
        /**
         * Looked up once on the first scroll; if no such view exists, it stays null and rowTop
         * falls back to 0.
         */
        private var repcheckUPartnerRowView: View? = null

        override fun onHeaderScrolled(headerView: BaseHeaderView) {
            (headerView as LinearLayout).parent?.let {
                headerView.groupCover?.apply {

                    if (repcheckUPartnerRowView == null) {
                        repcheckUPartnerRowView = headerView.findViewById(R.id.rowView)
                    }

                    val scrolled = -headerView.top
                    val rowTop = repcheckUPartnerRowView?.top ?: 0
                    val overscroll = Screen.dp(16)
                    // The fade denominator below simplifies to Screen.dp(20), so alpha climbs from
                    // 0 to 1 over 20dp of scroll past diff. For example, at density 3 with rowTop
                    // 500 and toolbar bottom 200, diff is 500 - 48 - 200 - 60 = 192, and scrolled
                    // 222 gives alpha 30/60 = 0.5.
                    val diff = (rowTop - overscroll - uiScope.toolbar!!.bottom) - Screen.dp(20)
                    // Requiring scrolled > 0 keeps everything transparent at the top of the list,
                    // even when diff is negative.
                    if (scrolled > diff && scrolled > 0) {
                        // From 0 to 1
                        var alpha: Float = ((scrolled - diff).toFloat() / ((rowTop - overscroll - uiScope.toolbar!!.bottom) - diff))

                        // Past the 20dp window the ratio exceeds 1, so it is capped.
                        if (alpha > 1f) alpha = 1f

                        headerView.overlay?.visibility = View.VISIBLE
                        headerView.overlay?.alpha = alpha
                        uiScope.toolbarTitle!!.alpha = alpha
                        setToolbarAlpha((alpha * 255).toInt())
                        updateExpanded(alpha > 0.5f)
                    } else {
                        headerView.overlay?.alpha = 0f
                        uiScope.toolbarTitle!!.alpha = 0f
                        setToolbarAlpha(0)
                        updateExpanded(false)
                    }

                    // Same idea as the base listener, but this adds three ancestor tops because
                    // the name is nested one level deeper in row headers.
                    val goofUp = headerView.profileName.top + (headerView.profileName.parent as View).top + (headerView.profileName.parent.parent as View).top + (headerView.profileName.parent.parent.parent as View).top
                    uiScope.toolbarTitle!!.translationY = Math.max(0, uiScope.toolbar!!.height - (uiScope.toolbar!!.height - uiScope.toolbarTitle!!.height) / 2 - uiScope.toolbar!!.bottom + (goofUp - scrolled)).toFloat()
                    updateTitlePosition()
                }
            }
        }
    }

    /**
     * Слушатель для вычисления плавности отрисовки тулбара
     */
    interface HeaderScrollListener {
        fun onHeaderScrolled(headerView: BaseHeaderView)
    }

    private fun isLandscapeLayout(): Boolean = Screen.isTablet() && !VKThemeHelper.isDarkTheme() && VKThemeHelper.themedContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Анимирует цвет иконок тулбара при смене состояния хедера
     */
    private fun updateExpanded(isExpanded: Boolean) {
        if (!MilkshakeHelper.getIsMilkshakeThemeEnabled()) return
        if (expanded == isExpanded) return
        expanded = isExpanded
        colorAnimator?.cancel()
        colorAnimator = ValueAnimator.ofFloat(progress, if (expanded) 1f else 0f)
        colorAnimator?.addUpdateListener { animation ->
            progress = animation.animatedValue as Float
            val color = ColorUtils.blend(headerColor, toolbarColor, progress)
            uiScope.toolbar?.apply {
                val titleColor = titleColor
                ToolbarExt.applyColors(this, titleColor, titleColor, color, ColorStateList.valueOf(color))
            }
        }
        updateStatusBar()
        colorAnimator?.duration = 150
        colorAnimator?.start()
    }
}
