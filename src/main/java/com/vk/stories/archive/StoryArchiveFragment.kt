/*
 * Shows a paginated three-column grid of archived stories with a toolbar camera action, a fast
 * scroller and a floating header that shows a title taken from the story items. The presenter
 * created in onCreate hands its data set and pagination builder to bindPagination, which builds
 * the adapter the grid, span lookup and scroll listener read from. Tapping a story opens
 * StoryViewDialog with the presenter's story list; the dialog's callbacks map ids back to grid
 * positions so the grid follows the viewer. ArchiveScrollListener adds up scrolled distance, shows
 * the header after half a screen height, and posts a hide one second after scrolling stops; any
 * further scroll cancels that pending hide. The fragment locks the activity to portrait between
 * onStart and onStop.
 */
package com.vk.stories.archive

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.cameraui.builder.CameraBuilder
import com.vk.common.list.RecyclerItem
import com.vk.core.extensions.StringExt
import com.vk.core.extensions.setPadding
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AnimationUtils
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.util.getDrawableCompat
import com.vk.dto.stories.model.StoryEntry
import com.vk.extensions.marginTop
import com.vk.extensions.runOnLayout
import com.vk.extensions.toolbar.applyTheme
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.lists.bindTo
import com.vk.navigation.ActivityLauncherFactory
import com.vk.navigation.Navigator
import com.vk.navigation.fragments.FragmentWithCustomOrientation
import com.vk.stat.scheme.SchemeStat.EventScreen
import com.vk.stat.scheme.SchemeStatEx
import com.vk.stories.StoriesController
import com.vk.stories.StoryViewDialog
import com.vk.stories.archive.items.StoryArchiveItem
import com.vk.stories.archive.list.StoryArchiveAdapter
import com.vk.stories.archive.list.StoryArchiveGridSpacingItemDecoration
import com.vk.stories.archive.list.StoryArchiveLayoutManager
import com.vk.stories.archive.list.StoryArchiveRecyclerPaginatedView
import com.vk.stories.archive.views.StoryArchiveFastScrollView

class StoryArchiveFragment : BaseMvpFragment<StoryArchiveContract>(), StoryArchiveContractView, Themable, FragmentWithCustomOrientation {

    companion object {
        /**
         * Gap between grid cells, passed to the spacing decoration in onCreateView.
         */
        private val ITEM_SPACING = Screen.dp(3)
    }

    class ArchiveNavigator : Navigator(StoryArchiveFragment::class.java)

    private var toolbar: Toolbar? = null
    private var recyclerPaginatedView: StoryArchiveRecyclerPaginatedView? = null
    private var fastScrollView: StoryArchiveFastScrollView? = null
    private var headerView: TextView? = null
    /**
     * True while the header sits at translation 0; hideHeader and showHeader use it to skip
     * animations that would change nothing.
     */
    private var headerShown: Boolean = false
    /**
     * Holds the delayed hideHeader runnables; ArchiveScrollListener.onScrolled clears every
     * message on it, so any scroll cancels a pending hide.
     */
    private var handler = Handler(Looper.getMainLooper())
    private var adapter: StoryArchiveAdapter? = null
    /**
     * A val, so one listener lives as long as the fragment and its scrollDistance carries over
     * when the view is recreated.
     */
    private val scrollListener = ArchiveScrollListener(this)

    override fun onThemeChanged() {
        toolbar?.applyTheme()
        headerView?.background?.setTint(VKThemeHelper.resolveColor(R.attr.button1_background))
    }

    override fun getScreenOrientation(): Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.vk_story_archive_fragment, parent, false)

        with(root) {
            toolbar = findViewById(R.id.toolbar)
            recyclerPaginatedView = findViewById(R.id.recycler_view)
            headerView = findViewById(R.id.header_text_view)
            fastScrollView = findViewById(R.id.fast_scroll_view)
        }
        // The span count is shared by the layout manager, the span lookup and the spacing
        // decoration, so all three must use the same value.
        val layoutManagerCount = 3
        toolbar?.apply {
            setTitle(R.string.story_archive)

            // activity!! throws if the fragment is not attached; the back arrow is added only on
            // phones.
            if (!Screen.isTablet(activity!!))
            {
                setNavigationIcon(context.getDrawableCompat(R.drawable.ic_back_24));
                setNavigationContentDescription(R.string.back)
                setNavigationOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }
                })
            }

            val item = menu.add(R.string.story_archive_camera)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            item.icon = context?.getDrawableCompat(R.drawable.ic_camera_24)

            item.setOnMenuItemClickListener(MenuArchiveClickListener(this, this@StoryArchiveFragment))

            applyTheme()
        }

        if (recyclerPaginatedView != null) {
            val view = recyclerPaginatedView!!

            val layoutManager = StoryArchiveLayoutManager(view.context, layoutManagerCount)
            // A story cell takes one of the three spans; any other item, or any position while the
            // adapter is still null, fills the whole row.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item = adapter?.getItemAt(position)
                    return if (item is StoryArchiveItem) {
                        1
                    } else {
                        layoutManagerCount
                    }
                }
            }
            view.recyclerView.layoutManager = layoutManager
            view.setOpenCamera {
                openCamera("archive_empty_button")
            }
            view.recyclerView.addOnScrollListener(scrollListener)
            view.setItemDecoration(StoryArchiveGridSpacingItemDecoration(layoutManagerCount, ITEM_SPACING, false))
            view.recyclerView.isVerticalScrollBarEnabled = false

            fastScrollView?.setRecyclerView(view.recyclerView)
        }

        // After a fast scroll, distance restarts at zero, so the header needs another half screen
        // of normal scrolling before it shows again; it is hidden one second later.
        fastScrollView?.callback = object: StoryArchiveFastScrollView.Callback {
            override fun onFastScrollEnd() {
                scrollListener.scrollDistance = 0
                handler.postDelayed({ hideHeader(true) }, 1000)
            }
        }

        val background = context?.getDrawableCompat(R.drawable.ic_arrow_down_24)
        // MULTIPLY mixes the theme button colour into the arrow drawable; onThemeChanged re-tints
        // it the same way.
        background?.setTintMode(PorterDuff.Mode.MULTIPLY)
        background?.setTint(VKThemeHelper.resolveColor(R.attr.button1_background))
        headerView?.background = background
        headerView?.setPadding(Screen.dpToPx(6f))
        // Starts the header off-screen without animation; hideHeader waits for layout on its own
        // if the header has no height yet.
        hideHeader(false)
        // The scroller stays hidden until the presenter calls showFastScroller.
        fastScrollView?.setShowScroller(false)
        return root
    }

    override fun onDestroyView() {
        fastScrollView?.release()
        toolbar = null
        recyclerPaginatedView = null
        headerView = null
        fastScrollView = null


        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Portrait is requested only while the fragment is started; onStop sets the orientation
        // back to unspecified.
        activity?.requestedOrientation = getScreenOrientation()
    }

    override fun onStop() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before the view exists, but bindPagination dereferences recyclerPaginatedView
        // with !!, so pagination may be bound only after onCreateView.
        setPresenter(StoryArchivePresenter(this))
    }

    override fun bindPagination(dataSet: ListDataSet<RecyclerItem>, paginationBuilder: PaginationHelper.PaginationBuilder): PaginationHelper {
        adapter = StoryArchiveAdapter(dataSet) {
            openStory(it)
        }

        recyclerPaginatedView?.adapter = adapter

        return paginationBuilder.bindTo(recyclerPaginatedView!!)
    }

    override fun showFastScroller(show: Boolean) {
        // Waits for a layout pass so visible positions are valid. With 30 items and position 29
        // completely visible, all content fits and the scroller stays hidden even when show is
        // true. adapter!! requires bindPagination to have run.
        recyclerPaginatedView?.recyclerView?.runOnLayout {
            val lm = recyclerPaginatedView?.recyclerView?.layoutManager
            val grid = lm as? GridLayoutManager
            val isLastVisible = grid != null && grid.findLastCompletelyVisibleItemPosition() == adapter!!.size() - 1

            if (show && !isLastVisible) {
                fastScrollView?.show()
            } else {
                fastScrollView?.setShowScroller(false)
            }
        }
    }

    private fun openCamera(eventSource: String) {
        if (activity != null) {
            // Request code 228 is the value checked in onActivityResult.
            CameraBuilder(SchemeStatEx.toRef(EventScreen.STORY_ARCHIVE), eventSource)
                    .startForResult(ActivityLauncherFactory.from(this), 228)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A toast appears only when the camera returns RESULT_OK for this request code.
        if (requestCode == 228 && resultCode == Activity.RESULT_OK) {
            ToastUtils.show(R.string.interesting)
        }
    }

    private fun openStory(storyEntry: StoryEntry) {
        val activity = this.activity ?: return
        // With no activity or no presenter list, the tap does nothing.
        val list = presenter?.getStories() ?: return

        val dialog = StoryViewDialog(activity, list, storyEntry.id.toString(), object : StoryViewDialog.StoryViewCallback {
            override fun scrollToStory(id: String?) {
                // The dialog reports story ids as strings; they are turned into ints and looked up
                // in the adapter so the grid scrolls under the viewer.
                val index = adapter?.indexOfStory(StringExt.toIntSafe(id)) ?: return
                recyclerPaginatedView?.recyclerView?.scrollToPosition(index)
            }

            override fun findStoryView(id: String?): View? {
                val index = adapter?.indexOfStory(StringExt.toIntSafe(id)) ?: return null
                // Supplies the on-screen cell for the rect-to-fullscreen animation; the view is
                // null when that position is not laid out.
                return recyclerPaginatedView?.recyclerView?.layoutManager?.findViewByPosition(index)
            }
        }, StoriesController.SourceType.ARCHIVE, SchemeStatEx.toRef(EventScreen.STORY_ARCHIVE))

        dialog.setInOutAnimation(StoryViewDialog.InOutAnimation.RectToFullScreen)
        dialog.setOrientationProvider(object : StoryViewDialog.OrientationProvider {
            // The dialog keeps the same portrait orientation as the fragment.
            override fun getOrientation(): Int {
                return getScreenOrientation()
            }
        })
        dialog.show()
    }

    private fun hideHeader(animate: Boolean) {
        val header = headerView ?: return

        // Height is 0 before layout, so the call is re-posted to the view's queue and retried
        // until the header has a height.
        if (header.height == 0) {
            header.post {
                hideHeader(animate)
            }
            return
        }

        // Moves the header above its top margin as well; with height 40 and margin 8 the
        // translation is -48.
        val newTranslationY = -header.height.toFloat() - header.marginTop.toFloat()

        // Animates only when the header is visible; otherwise it jumps straight to the hidden
        // position.
        if (animate && headerShown) {
            header.animate().translationY(newTranslationY).setDuration(300).setInterpolator(AnimationUtils.exitInterpolator).start()
        } else {
            header.translationY = newTranslationY
        }
        headerShown = false
    }

    private fun showHeader() {
        val header = headerView ?: return
        // Animates only when the header is hidden; repeated calls while it is shown change
        // nothing.
        if (!headerShown) {
            header.animate().translationY(0f).setDuration(300).setInterpolator(AnimationUtils.enterInterpolator).start()
        }
        headerShown = true
    }

    class MenuArchiveClickListener(toolbar: Toolbar, private val fragment: StoryArchiveFragment) : MenuItem.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            fragment.openCamera("archive_menu_button")
            return true
        }
    }

    class ArchiveScrollListener(private val fragment: StoryArchiveFragment) : RecyclerView.OnScrollListener() {

        /**
         * Sum of absolute vertical scroll since the last reset, in pixels.
         */
        var scrollDistance = 0

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // 0 is RecyclerView.SCROLL_STATE_IDLE; other states are ignored.
            if (newState != 0) {
                return
            }
            // A null fastScrollView gives null, not false, so no hide is scheduled without a
            // scroller.
            if (fragment.fastScrollView?.isDragging() == false) {
                scrollDistance = 0
                fragment.handler.postDelayed({ fragment.hideHeader(true) }, 1000)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            fragment.handler.removeCallbacksAndMessages(null)

            scrollDistance += Math.abs(dy)
            // The cast relies on the grid layout manager set in onCreateView and throws for any
            // other manager.
            val lm = recyclerView.layoutManager as GridLayoutManager
            var firstVisibleItem = lm.findFirstCompletelyVisibleItemPosition()
            // Position 0 is skipped when there are more items, so the header title comes from the
            // next item; with 10 items and position 0 first, item 1 is read.
            if (firstVisibleItem == 0 && (fragment.adapter?.itemCount ?: 0) > 1) {
                firstVisibleItem++
            }
            val item = fragment.adapter?.getItemAt(firstVisibleItem)

            if (item is StoryArchiveItem) {
                fragment.headerView?.text = item.getHeaderTitle()
            }

            // With a screen height of 2000 px, the header appears once more than 1000 px has been
            // scrolled.
            if (scrollDistance > Screen.height() / 2f) {
                fragment.showHeader()
            }
        }
    }
}
