package com.dalsaza.lite.actionlinks

import com.vk.dto.actionlinks.ActionLink
import com.vk.dto.group.Group
import com.vk.dto.user.UserProfile

/** Types shared by the action-link screens. */
object AL {
    enum class SourceType { Video, Live }

    class SearchParams(private var query: String) {
        fun setQuery(query: String) {
            this.query = query
        }

        fun getQuery() = query
    }

    abstract class BaseItem {
        var clickAction: ((BaseItem) -> Unit)? = null
            private set

        fun setOnClick(action: (BaseItem) -> Unit) {
            clickAction = action
        }
    }

    /** A hint row showing the given text resource. */
    class HintItem(val text: Int) : BaseItem()

    class UserItem(val profile: UserProfile) : BaseItem()

    class ClubItem(val group: Group) : BaseItem()

    interface ActionLinkCallback {
        fun onLinkSelected(link: ActionLink)
    }
}
