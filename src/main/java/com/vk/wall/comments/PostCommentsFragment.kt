/*
 * Shows a post's comments with a reply bar under them, driven by a CommentsPresenter that this
 * screen owns from construction until onDestroy. The owner and post ids travel as arguments from
 * navigator to onViewCreated, where the presenter starts once the adapter is in place. The
 * presenter calls back showPost, showAuthor and insertMention. The reply bar sends, typing and
 * author picks go straight to the presenter, while typing after an '@' drives the mention picker
 * from the base class.
 */
package com.vk.wall.comments

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.navigation.Navigator
import com.vk.sharing.Picking
import com.vk.wall.BaseCommentsFragment
import com.vk.wall.replybar.ReplyBarView

/** The comments of a post (by default the newest post on the user's wall), with a reply bar. */
class PostCommentsFragment : BaseCommentsFragment<CommentsPresenter>() {
    /**
     * Made together with the fragment, so it exists before any view, and init passes it to
     * setListContract.
     */
    val presenter = CommentsPresenter(this)
    val adapter = CommentsAdapter()

    init {
        setListContract(presenter)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.post_comments_fragment, container, false)
        setContentView(view)
        val bar = view.findViewById<ReplyBarView>(R.id.reply_bar)
        setReplyBarView(bar)
        bar.setAuthor(null)
        bar.listener = object : ReplyBarView.Listener {
            override fun onSend(text: String) = presenter.send(text)
            override fun onTextChanged(text: String) {
                val at = text.lastIndexOf('@')
                // The query is the text after the last '@' while that text holds no whitespace,
                // otherwise null. For example, "hi @ann" queries "ann", while "hi @ann b" and text
                // with no '@' give null.
                getMentionSelect()?.setQuery(if (at >= 0 && text.substring(at + 1).none { it.isWhitespace() }) text.substring(at + 1) else null)
            }
            override fun onPickAuthor() = presenter.pickAuthor()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is set before the presenter starts. requireArguments throws on a screen made
        // without arguments, and a missing key reads as 0.
        setAdapter(adapter)
        presenter.start(requireArguments().getInt(KEY_OWNER), requireArguments().getInt(KEY_POST))
    }

    fun showPost(text: String) {
        getContentView()?.findViewById<TextView>(R.id.comments_post)?.text = text
    }

    /**
     * The bar swaps the '@' text being typed for the formatted mention. With no bar yet, nothing
     * happens and the result is null.
     */
    fun insertMention(uid: Int, name: String) =
        getReplyBarView()?.replaceTypedMention(getString(R.string.reply_mention_inline, uid, name))

    fun showAuthor(name: String?) = getReplyBarView()?.setAuthor(name)

    override fun setScrollToStartVisible(visible: Boolean) {
        // Before the content view exists there is nothing to show or hide.
        getContentView()?.findViewById<View>(R.id.iv_mention_recent)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() = handleBackPressed()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result under request code 4331 that carries data reaches the presenter. A
        // missing group id arrives as 0 and a missing name as null.
        if (requestCode == 4331 && resultCode == Activity.RESULT_OK && data != null) {
            presenter.onAuthorPicked(data.getIntExtra(Picking.EXTRA_GROUP_ID, 0), data.getStringExtra(Picking.EXTRA_GROUP_NAME))
        }
    }

    override fun onDestroy() {
        // The presenter is told first, before the base class tears down.
        presenter.onDestroy()
        super.onDestroy()
    }

    inner class CommentsAdapter : com.vk.lists.SimpleAdapter<Comment, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each bind looks the row's views up again, since the holder keeps no references. The
            // sticker view shows only for a nonzero stickerId and opens showStickerGift with it,
            // and the reply button hands the whole comment to presenter.replyTo.
            val comment = items[position]
            holder.itemView.findViewById<TextView>(R.id.comment_author).text = comment.authorName
            holder.itemView.findViewById<TextView>(R.id.comment_text).text = comment.text
            holder.itemView.findViewById<View>(R.id.comment_sticker).apply {
                visibility = if (comment.stickerId != 0) View.VISIBLE else View.GONE
                setOnClickListener { showStickerGift(comment.stickerId) }
            }
            holder.itemView.findViewById<View>(R.id.comment_reply).setOnClickListener { presenter.replyTo(comment) }
        }
    }

    companion object {
        private const val KEY_OWNER = "owner_id"
        private const val KEY_POST = "post_id"

        /** Comments of the given post; without one, of the newest post on the user's wall. */
        fun navigator(ownerId: Int = 0, postId: Int = 0) = Navigator(PostCommentsFragment::class.java).apply {
            args.putInt(KEY_OWNER, ownerId)
            args.putInt(KEY_POST, postId)
        }
    }
}
