/*
 * Loads a community page for its fragment. loadProfile shows the loading state, drops any earlier
 * request and subscribes to CommunityProfileLoader. It stores the result and, while the fragment
 * is still added, binds it and shows the list; a failure shows the error state. release cancels
 * the request and releases the cover model.
 */
package com.vk.profile.presenter

import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.newsfeed.presenters.NewsFeedProfilePresenter
import com.vk.profile.data.cover.model.CommunityCoverModel
import com.vk.profile.data.d.CommunityProfileLoader
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.ui.community.CommunityFragment
import com.vk.profile.ui.community.CommunityParallax
import io.reactivex.disposables.Disposable

/** Loads a community's page for its screen; holds the page's live cover and parallax once bound. */
class CommunityPresenter(private val fragment: CommunityFragment, private val listCallback: BaseProfileFragment.ListCallback) :
    NewsFeedProfilePresenter(fragment.uid) {
    var coverModel: CommunityCoverModel? = null
    var parallax: CommunityParallax? = null
    val communityId: Int? get() = getUid()
    var profile: ExtendedCommunityProfile? = null
        private set
    private var loading: Disposable? = null

    override fun loadProfile() {
        listCallback.showLoading()
        // A second call cancels the first, so an older, slower response cannot overwrite a newer
        // one.
        loading?.dispose()
        loading = CommunityProfileLoader.load(getUid()).subscribe({
            profile = it
            if (fragment.isAdded) {
                fragment.bindProfile(it)
                listCallback.showList()
            }
        }, { listCallback.showError() })
    }

    fun release() {
        loading?.dispose()
        coverModel?.release()
    }
}
