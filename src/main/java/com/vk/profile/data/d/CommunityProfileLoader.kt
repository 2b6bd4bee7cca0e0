/*
 * Builds a community page in two steps. GroupsGetPage loads the base profile, then nine section
 * requests run together, and each passes its result to an updater that writes the section onto
 * that same profile object. A failing section emits the fallback's value instead of an error, so
 * one section cannot fail the page. toList waits for all nine before ProfileObservableMapper turns
 * the collected results into the emitted profile.
 */
package com.vk.profile.data.d

import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.api.articles.ArticlesGetOwnerPublished
import com.vk.api.audio.AudiosAndPlaylistsGet
import com.vk.api.board.BoardGetTopics
import com.vk.api.execute.ExecuteGetCommunityPhotosCounter
import com.vk.api.groups.GroupsGetPage
import com.vk.api.groups.GroupsGetChats
import com.vk.api.groups.GroupsGetLinks
import com.vk.api.market.MarketGet
import com.vk.api.narratives.NarrativesGetFromOwner
import com.vk.api.video.VideoGet
import io.reactivex.Observable

/**
 * Loads a community's page: its fields first, then every section's request at once, each copied
 * onto the one profile by its updater; a failed section leaves the profile as it was.
 */
object CommunityProfileLoader {
    /**
     * How many entries each section request asks for.
     */
    private const val SECTION_COUNT = 10

    fun load(groupId: Int): Observable<ExtendedCommunityProfile> = GroupsGetPage(groupId).toObservable().flatMap { profile ->
        val owner = -groupId
        val fallback = ErrorProfileFallback(profile)
        Observable.merge(listOf(
            ExecuteGetCommunityPhotosCounter(groupId).toObservable().map(PhotosCounterUpdater(profile)).onErrorReturn(fallback),
            VideoGet(owner, SECTION_COUNT).toObservable().map(VideosUpdater(profile)).onErrorReturn(fallback),
            AudiosAndPlaylistsGet(owner, SECTION_COUNT).toObservable().map(AudiosPlaylistsUpdater(profile)).onErrorReturn(fallback),
            BoardGetTopics(groupId, SECTION_COUNT).toObservable().map(BoardTopicsUpdater(profile)).onErrorReturn(fallback),
            MarketGet(owner, SECTION_COUNT).toObservable().map(GoodsUpdater(profile)).onErrorReturn(fallback),
            ArticlesGetOwnerPublished(owner, SECTION_COUNT).toObservable().map(ArticlesUpdater(profile)).onErrorReturn(fallback),
            GroupsGetLinks(owner, SECTION_COUNT).toObservable().map(GroupsUpdater(profile)).onErrorReturn(fallback),
            NarrativesGetFromOwner(owner, SECTION_COUNT).toObservable().doOnNext(NarrativesUpdater(profile)).map { profile }.onErrorReturn(fallback),
            GroupsGetChats(owner, SECTION_COUNT).toObservable().map(GroupChatsUpdater(profile)).map { profile }.onErrorReturn(fallback)
        )).toList().toObservable().flatMap(ProfileObservableMapper(profile))
    }
}
