package com.dalsaza.lite.actionlinks.controller

import com.dalsaza.lite.actionlinks.AL
import com.vk.api.actionlinks.ActionLinksCheckLink
import com.vk.api.actionlinks.ActionLinksGet
import com.vk.api.actionlinks.SearchGetHints
import com.vk.dto.actionlinks.ActionLinksResponse
import com.vk.dto.common.data.VKList
import com.vk.dto.search.SearchItem
import io.reactivex.Observable

/** The action-link requests; results arrive on the main thread. */
object ActionLinksController {
    fun search(query: String, offset: Int, count: Int): Observable<VKList<SearchItem>> =
        SearchGetHints(query, offset, count).toObservable()

    fun toItems(list: VKList<SearchItem>): List<AL.BaseItem> = list.mapNotNull {
        it.profile?.let { p -> AL.UserItem(p) } ?: it.group?.let { g -> AL.ClubItem(g) }
    }

    fun checkLink(url: String): Observable<ActionLinksCheckLink.Result> = ActionLinksCheckLink(url).toObservable()

    fun load(ownerId: Int, query: String?, nextFrom: String?, count: Int): Observable<ActionLinksResponse> =
        ActionLinksGet(ownerId, query, nextFrom, count).toObservable()
}
