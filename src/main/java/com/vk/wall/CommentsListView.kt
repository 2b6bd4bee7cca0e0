/*
 * The screen operations a comments presenter drives: reply bar, scrolling, pagination, pickers,
 * sticker animations and navigation. Four callbacks have empty default bodies, so a screen only
 * has to implement the rest.
 */
package com.vk.wall

import app.mvp.contract.BaseContract
import com.vk.lists.PaginationHelper
import com.vk.navigation.ActivityLauncher
import com.vk.navigation.Navigator
import com.vk.sharing.Picking
import com.vk.stickers.views.animation.VKAnimationView
import io.reactivex.disposables.Disposable

/** A comments screen as its presenter drives it. */
interface CommentsListView<P : BaseContract> {
    fun hideKeyboard()
    fun focusReplyBar()
    fun hideReplyBar()
    fun hideContentView()
    fun dismissReplyBar()
    fun resetReplyBar()
    fun onScrollRequested(y: Int) {}
    fun scrollToPositionTop(position: Int)
    fun showStickerGift(stickerId: Int)
    fun scrollToPositionCentered(position: Int)
    fun attachPagination(helper: PaginationHelper)
    /**
     * The screen turns the builder into the helper it uses; attachPagination takes one that
     * already exists.
     */
    fun createPagination(paginationBuilder: PaginationHelper.Builder): PaginationHelper
    fun navigateTo(navigator: Navigator, requestCode: Int)
    fun showGroupPicker(picking: Picking)
    /**
     * Receives the presenter's subscriptions; CommentsPresenter hands every request it starts to
     * its view this way.
     */
    fun addDisposable(disposable: Disposable)
    fun cancelStickerAnimation(id: String)
    fun startStickerAnimation(animationData: String, animationView: VKAnimationView)
    fun clearReplyInput()
    fun getActivityLauncher(): ActivityLauncher
    /**
     * Receives the author's owner id and name, so the reply can address that author.
     */
    fun setReplyMention(ownerId: Int, name: String)
    fun onCommentsReady() {}
    fun notifyListShown() {}
    fun notifyListHidden() {}
    fun hasReplyFocus(): Boolean
    fun refreshReplyBar()
    fun setReplyMode(mode: Int)
    fun handleBackPressed(): Boolean
    fun setScrollToStartVisible(visible: Boolean)
}
