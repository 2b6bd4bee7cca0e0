package com.dalsaza.lite.actionlinks

import com.vk.dto.actionlinks.ActionLink
import com.vk.dto.group.Group
import com.vk.dto.user.UserProfile

/** Types shared by the action-link screens. */
object AL {
    enum class SourceType { Video, Live }

    class SearchParams(query: String) {
        var query = query
            private set

        fun setQuery(query: String) {
            this.query = query
        }
    }

    abstract class BaseItem {
        var clickAction: ((BaseItem) -> Unit)? = null
            private set

        fun setOnClick(action: (BaseItem) -> Unit) {
            clickAction = action
        }
    }

    /** A hint row: a text resource above search results, the owner's link count above their links. */
    class HintItem(val text: Int) : BaseItem()

    class UserItem(val profile: UserProfile) : BaseItem()

    class ClubItem(val group: Group) : BaseItem()

    /** A row of an owner's links; onAction runs on a tap. */
    abstract class LinkBaseItem(val link: ActionLink, val selected: Boolean) : BaseItem() {
        var onAction: (() -> Unit)? = null
    }

    class ProductItem(link: ActionLink, selected: Boolean) : LinkBaseItem(link, selected)

    class LinkItem(link: ActionLink, selected: Boolean) : LinkBaseItem(link, selected)

    /** A screen or sheet that closes once a link is picked. */
    interface ActionLinkView {
        fun dismiss()
    }

    interface ActionLinkCallback {
        fun onLinkSelected(link: ActionLink)
    }
}
