/*
 * Opens either the given post or, when the post id is 0, the first post returned for the current
 * account. It then pages that post's comments 20 at a time into the view's adapter. Replies go out
 * as the user or as a picked community, optionally answering a comment. After a send, the list
 * reloads and centres on the new comment. Every subscription is handed to the view.
 */
package com.vk.wall.comments

import app.mvp.contract.BaseContract
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.users.UsersSearch
import com.vk.api.wall.WallCreateComment
import com.vk.api.wall.WallGet
import com.vk.api.wall.WallGetComments
import com.vk.core.util.ToastUtils
import com.vk.dto.common.data.VKList
import com.vk.dto.user.UserProfile
import com.vk.lists.PaginationHelper
import com.vk.search.PeopleSearchParams
import com.vk.sharing.Picking
import com.vk.wall.CommentsListContract
import io.reactivex.Observable

/** Loads a post's comments page by page and sends replies, with mentions, as the user or a community. */
class CommentsPresenter(private val view: PostCommentsFragment) : BaseContract, CommentsListContract {
    private var ownerId = 0
    private var postId = 0
    private var replyTo: Comment? = null
    /**
     * The picked community's id; null sends as the user.
     */
    private var fromGroup: Int? = null
    private var helper: PaginationHelper? = null
    /** The comment just sent, scrolled to once a page holds it. */
    private var sentId = 0

    private val provider = object : PaginationHelper.PagedDataProvider<VKList<Comment>> {
        // Loads from the offset with the helper's page size; a reload always starts at offset 0.
        override fun loadPage(offset: Int, helper: PaginationHelper?) = WallGetComments(ownerId, postId, offset, helper!!.getPageSize()).toObservable()

        override fun reloadPage(helper: PaginationHelper?, isRefresh: Boolean) = loadPage(0, helper)

        override fun subscribeData(observable: Observable<VKList<Comment>>?, isReload: Boolean, helper: PaginationHelper?) {
            // A reload empties the adapter before appending; load errors are ignored.
            view.addDisposable(observable!!.subscribe({ page ->
                if (isReload) view.adapter.clear()
                view.adapter.appendItems(page)
                // More pages load while fewer items are held than the total. For example, 45
                // comments load as 20, then 40, then 45, and paging stops there.
                helper?.setCanLoadMore(view.adapter.itemCount < page.total)
                val sent = view.adapter.items.indexOfFirst { it.id == sentId }
                // Checked on every page, since the sent comment may land beyond the first page.
                if (sent >= 0) view.scrollToPositionCentered(sent)
                view.onCommentsReady()
            }, {}))
        }
    }

    fun start(ownerId: Int, postId: Int) {
        // A given post opens at once, with no text to show.
        if (postId != 0) return open(ownerId, postId, null)
        view.addDisposable(WallGet(VKAccountManager.getCurrent().uid, 1).toObservable().subscribe({ posts ->
            posts.firstOrNull()?.let { open(it.ownerId, it.id, it.text) }
        }, {}))
    }

    private fun open(ownerId: Int, postId: Int, text: String?) {
        this.ownerId = ownerId
        this.postId = postId
        text?.let { view.showPost(it) }
        // The ids are stored first because the provider reads them for every page.
        helper = view.createPagination(PaginationHelper.createWithOffset(provider).setPageSize(20))
    }

    fun replyTo(comment: Comment) {
        replyTo = comment
        view.setReplyMention(comment.fromId, comment.authorName)
        view.focusReplyBar()
        view.ensurePositionVisibleFromBottom(view.adapter.items.indexOf(comment))
    }

    fun pickAuthor() = view.showGroupPicker(Picking())

    fun onAuthorPicked(groupId: Int, name: String?) {
        fromGroup = groupId
        view.showAuthor(name)
    }

    fun send(text: String) {
        if (text.isEmpty()) return
        // replyTo and fromGroup may be null, which sends a top-level comment as the user. A
        // failure shows the error's message, or nothing if it has none.
        view.addDisposable(WallCreateComment(ownerId, postId, text, replyTo?.id, fromGroup).toObservable().subscribe({
            sentId = it
            // The reply target is cleared, but the picked community stays for the next send.
            replyTo = null
            view.resetReplyBar()
            view.hideKeyboard()
            helper?.reload()
        }, { ToastUtils.showMessage(it.message ?: "") }))
    }

    /**
     * Takes the first five matches at offset 0 with default search parameters.
     */
    override fun loadMentions(query: String): Observable<List<UserProfile>> =
        UsersSearch(query, PeopleSearchParams(), 0, 5).toObservable().map { it as List<UserProfile> }

    override fun onMentionSelected(profile: UserProfile) {
        view.insertMention(profile.uid, profile.fullName)
    }
}
