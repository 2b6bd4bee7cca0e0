/*
 * Hosts a comment list and reply bar inside a layout supplied by the subclass, and implements
 * CommentsListView so presenter calls reach the list, the reply bar and the keyboard. onCreateView
 * calls createContentView first, so a subclass can call setReplyBarView and setListContract there
 * before the paginated list is built and the mention picker is added. One RecyclerView scroll
 * listener pauses sticker animations and also feeds two nested list-style listeners that track the
 * bottom and reversed state. View references are cleared in onDestroyView, so pagination may only
 * be attached while a view exists.
 */
package com.vk.wall

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mvp.contract.BaseContract
import com.vk.common.widget.BottomSwipePaginatedView
import com.vk.core.fragments.BaseRxFragment
import com.vk.core.ui.themes.Themable
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.Screen
import com.vk.core.vc.KeyboardController
import com.vk.extensions.findView
import com.vk.extensions.onClick
import com.vk.extensions.setVisible
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.PaginationHelperExt
import com.vk.lists.SimpleAdapter
import com.vk.mentions.MentionSelectViewController
import com.vk.mentions.MentionSelectViewControllerImpl
import com.vk.metrics.eventtracking.VkTracker
import com.vk.navigation.ActivityLauncher
import com.vk.navigation.ActivityLaunchers
import com.vk.navigation.Navigator
import com.vk.navigation.bottommenu.FragmentWithoutBottomMenuBar
import com.vk.sharing.Picking
import com.vk.stickers.PauseAnimationScrollListener
import com.vk.stickers.bridge.GiftData
import com.vk.stickers.bridge.StickersBridgeProvider
import com.vk.stickers.views.animation.VKAnimationView
import com.vk.wall.replybar.ReplyBarView
import io.reactivex.disposables.Disposable
import me.grishka.appkit.preloading.RecyclerToListViewScrollListener

/**
 * Базовый фрагмент для отображения любого комментируемого контента
 *
 */
abstract class BaseCommentsFragment<P: BaseContract> : BaseRxFragment(), FragmentWithoutBottomMenuBar,
    CommentsListView<P>, Themable {

    private var paginatedView: BottomSwipePaginatedView? = null
    private var replyBarView: ReplyBarView? = null
    /**
     * Read only in onCreateView; if it is still null there, no mention picker is created.
     */
    private var listContract: CommentsListContract? = null

    private var mentionSelect: MentionSelectViewController? = null
    private var contentView: View? = null
    private var activityView: View? = null
    /**
     * Reused buffer for getLocationOnScreen; index 1 holds the on-screen y of the list.
     */
    private val location = IntArray(2)
    /**
     * Main-thread handler, so the keyboard ResultReceiver callback runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val pauseScrollListener = PauseAnimationScrollListener()
    /**
     * Registered on the RecyclerView in onCreateView and removed in onDestroyView; the two nested
     * AbsListView listeners receive their scroll callbacks through it.
     */
    private val recyclerScrollListener = RecyclerToListViewScrollListener(pauseScrollListener).apply {
        addListener(BottomReachedListener())
        addListener(ReversedScrollListener())
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(context)

        replyBarView?.releaseFocus()
    }

    override fun focusReplyBar() {
        replyBarView?.requestInputFocus()
    }

    override fun hideReplyBar() {
        replyBarView?.hide()
    }

    override fun hideContentView() {
        contentView?.setVisible(false)
    }

    override fun dismissReplyBar() {
        replyBarView?.dismiss()
    }

    override fun resetReplyBar() {
        // Clears the reply bar's state before dismissing it; refreshReplyBar uses the same two
        // steps.
        replyBarView?.reset()
        replyBarView?.dismiss()
    }

    override fun onScrollRequested(y: Int) = super.onScrollRequested(y)

    protected fun getContentView(): View? {
        return contentView
    }

    protected fun getMentionSelect(): MentionSelectViewController? {
        return mentionSelect
    }

    protected fun getPaginatedView(): BottomSwipePaginatedView? {
        return paginatedView
    }

    override fun scrollToPositionTop(position: Int) {
        (paginatedView?.getRecyclerView()?.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(position, 0)
    }

    protected fun getReplyBarView(): ReplyBarView? {
        return replyBarView
    }

    override fun showStickerGift(stickerId: Int) {
        context ?.let {
            StickersBridgeProvider.get().gifts().showStickersGiftPage(it, stickerId, GiftData.DEFAULT, "message")
        }
    }

    override fun scrollToPositionCentered(position: Int) {
        // With no adapter the count is 0, so the check below fails and the offset is 0.
        val itemCount = paginatedView?.getRecyclerView()?.adapter?.itemCount ?: 0
        // Every item except the last is placed 48dp below the list top; the last item gets offset
        // 0. For example, with 10 items, position 3 gets 48dp and position 9 gets 0.
        val offset = if (position < itemCount - 1) {
            Screen.dp(48f)
        } else {
            0
        }

        (paginatedView?.getRecyclerView()?.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(position, offset)
    }

    protected abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View

    protected fun setContentView(view: View) {
        contentView = view
    }

    override fun attachPagination(helper: PaginationHelper) {
        // Requires onCreateView to have run; after onDestroyView, paginatedView is null and the !!
        // throws.
        helper.attach(paginatedView!!, true, true, 0)
    }

    open fun setAdapter(adapter: SimpleAdapter<*, RecyclerView.ViewHolder>) {
        paginatedView?.setAdapter(adapter)
    }

    override fun navigateTo(navigator: Navigator, requestCode: Int) {
        navigator.startForResult(this, requestCode)
    }

    override fun showGroupPicker(picking: Picking) {
        val action: () -> Unit = {
            try {
                // Any exception from starting the picker is logged instead of crashing the
                // fragment.
                picking.startForResult(this, 4331)
            } catch (ex: Exception) {
                VkTracker.logException(ex)
            }
        }

        // When the keyboard is open, it is hidden first and the picker opens after a 300 ms delay.
        if (KeyboardController.isKeyboardVisible()) {
            KeyboardUtils.hideKeyboard(activity)
            runDelayed(action, 300)
        } else {
            action()
        }
    }

    protected fun setListContract(contract: CommentsListContract) {
        listContract = contract
    }

    protected fun setReplyBarView(view: ReplyBarView) {
        replyBarView = view
    }

    override fun addDisposable(disposable: Disposable) {
        trackDisposable(disposable)
    }

    override fun cancelStickerAnimation(id: String) {
        pauseScrollListener.unregister(id)
    }

    override fun startStickerAnimation(animationData: String, animationView: VKAnimationView) {
        pauseScrollListener.register(animationData, animationView)
    }

    override fun createPagination(paginationBuilder: PaginationHelper.Builder): PaginationHelper {
        // Same precondition as attachPagination: only valid while the view exists.
        return PaginationHelperExt.createAndAttach(paginationBuilder, paginatedView!!)
    }

    override fun clearReplyInput() {
        replyBarView?.clearInput()
    }

    override fun getActivityLauncher(): ActivityLauncher {
        return ActivityLaunchers.from(this)
    }

    override fun setReplyMention(ownerId: Int, name: String) {
        replyBarView?.setMention(ownerId, name)
    }

    override fun onCommentsReady() {
        super.onCommentsReady()
    }

    override fun notifyListShown() {
        super.notifyListShown()
    }

    override fun notifyListHidden() {
        super.notifyListHidden()
    }

    override fun hasReplyFocus(): Boolean {
        return paginatedView?.isReversed() ?: false
    }

    override fun refreshReplyBar() {
        resetReplyBar()
    }

    override fun setReplyMode(mode: Int) {
        replyBarView?.setMode(mode)
    }

    /**
     * Used by BottomReachedListener; by default, a first visible index of 0 counts as being at the
     * end.
     */
    protected open fun isAtTop(key: Int): Boolean {
        return key == 0
    }

    override fun handleBackPressed(): Boolean {
        // Back is consumed only to collapse an expanded reply bar; otherwise returning false
        // leaves it to the caller.
        if (replyBarView?.isExpanded() == true) {
            dismissReplyBar()
            return true
        }

        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The subclass layout is built first, so any reply bar or list contract it sets is in
        // place before the steps below.
        val contentView = createContentView(inflater, container)
        activityView = activity?.findViewById(R.id.root_layout)

        // The layout must contain a BottomSwipePaginatedView with this id, otherwise the cast
        // throws.
        paginatedView = contentView.findView(R.id.paginated_view) as BottomSwipePaginatedView
        paginatedView!!.buildLayout(AbstractPaginatedView.LayoutType.LINEAR).apply {
            setOrientation(LinearLayoutManager.VERTICAL)
            build()
        }

        // The coordinator_layout must exist whenever a list contract is set, because the mention
        // view is added to it.
        listContract?.let { listContract ->
            val mentionSelect = MentionSelectViewControllerImpl(listContract)
            val coordinatorLayout = contentView.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
            coordinatorLayout.addView(mentionSelect.createView(coordinatorLayout))
            this.mentionSelect = mentionSelect
        }

        // The mention button jumps the list to adapter position 0.
        contentView.findView(R.id.iv_mention_recent).onClick {
            paginatedView?.getRecyclerView()?.scrollToPosition(0)
        }

        paginatedView?.getRecyclerView()?.addOnScrollListener(recyclerScrollListener)

        return contentView
    }

    override fun onDestroyView() {
        // The listener is removed before the references are dropped, and sticker animations are
        // released.
        paginatedView?.getRecyclerView()?.removeOnScrollListener(recyclerScrollListener)

        paginatedView = null
        replyBarView = null
        contentView = null

        pauseScrollListener.release()

        super.onDestroyView()
    }

    override fun onPause() {
        // Animations are paused before super.onPause and resumed only after super.onResume.
        pauseScrollListener.pause()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        pauseScrollListener.resume()
    }

    override fun onSaveInstanceState(outState: Bundle)  {
        super.onSaveInstanceState(outState)

        // Written only when the reply bar exists and returns a non-null bundle.
        replyBarView?.saveState()?.also {
            outState.putBundle("STATE_REPLY_BAR_VIEW", it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every layout change of the root view is forwarded so the pause listener can re-check its
        // registered animations.
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            pauseScrollListener.onLayoutChanged()
        }
    }

    open fun ensurePositionVisibleFromBottom(position: Int) {
        val recyclerView = paginatedView?.getRecyclerView() ?: return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

        val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
        // If the item is not laid out yet, a 72dp height is assumed.
        val itemHeight = viewHolder?.itemView?.height ?: Screen.dp(72f)


        recyclerView.getLocationOnScreen(location)
        val listOffset = location.last()

        // The bottom edge of the activity root is used, or the screen height if that view is
        // absent.
        val end = activityView?.bottom ?: Screen.height()

        // Nothing scrolls when there is no reply bar. Heights are read inside the callback so the
        // bar's measured height is current.
        replyBarView?.runAfterLayout {
            val replyHeight = replyBarView?.getBarHeight() ?: 0
            val keyboardHeight = if (KeyboardController.isKeyboardVisible()) {
                KeyboardController.getKeyboardHeight()
            } else {
                0
            }

            // The item's bottom lands just above the keyboard and the reply bar. Example: end
            // 1920, keyboard 800, item 200, bar 100, list top 80 gives offset 740, so the bottom
            // is at 80+740+200=1020=1920-800-100.
            layoutManager.scrollToPositionWithOffset(
                position, end - keyboardHeight - itemHeight - replyHeight - listOffset)

        }
    }

    /**
     * The action runs immediately when the keyboard is hidden. Otherwise it runs when the
     * receiver reports a hidden result, or when KeyboardHideCallback sees a height change.
     */
    open fun runWhenKeyboardHidden(action: () -> Unit) {
        if (KeyboardController.isKeyboardVisible()) {
            val keyboardCallback = KeyboardHideCallback(action)
            KeyboardController.addListener(keyboardCallback)

            // The ResultReceiver callback is posted through the main-thread handler.
            replyBarView?.requestKeyboard(object : ResultReceiver(handler) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    // Any other result code leaves keyboardCallback registered and skips the
                    // action here.
                    if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN ||
                        resultCode == InputMethodManager.RESULT_HIDDEN) {

                        KeyboardController.removeListener(keyboardCallback)
                        action()
                    }
                }
            })
        } else {
            action()
        }
    }

    /**
     * Reports through setScrollToStartVisible only when the at-end state flips, not on every
     * scroll event.
     */
    inner class BottomReachedListener : AbsListView.OnScrollListener {
        private var atBottom: Boolean = false

        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        }

        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // Example: first 10, visible 5, total 16 gives 15 >= 15, so the list is at the end and
            // the button is hidden.
            val atBottomNew = isAtTop(firstVisibleItem) || firstVisibleItem + visibleItemCount >= totalItemCount - 1
            if (atBottom != atBottomNew) {
                atBottom = atBottomNew
                setScrollToStartVisible(!atBottom)
            }
        }
    }

    inner class ReversedScrollListener : AbsListView.OnScrollListener {

        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        }

        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // True when fewer items lie above the window than below it. Example: first 2, visible
            // 5, total 20 gives 2 < 13.
            val isInTop = firstVisibleItem < totalItemCount - (firstVisibleItem + visibleItemCount)
            // Reversed mode is switched off near the top and on again past the middle; it changes
            // only when the state differs.
            if (getPaginatedView() ?.isReversed() == true && isInTop) {
                getPaginatedView()?.setReversed(false)
            } else if (getPaginatedView()?.isReversed() == false && !isInTop) {
                getPaginatedView()?.setReversed(true)
            }
        }
    }
}
