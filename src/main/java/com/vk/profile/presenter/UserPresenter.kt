package com.vk.profile.presenter

import android.content.Context
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.fragments.ProfileFragment
import com.dalsaza.lite.fragments.gifts.GiftsCatalogFragment
import com.dalsaza.lite.general.fragments.ProfileDetailsFragment
import com.vk.api.friends.FriendsAddWithRecommendations
import com.vk.api.users.UsersGetFullProfile
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.ToastUtils
import com.vk.newsfeed.presenters.NewsFeedProfilePresenter
import com.vk.profile.adapter.factory.details.DetailsItemsFactory
import com.vk.profile.ui.BaseProfileFragment
import io.reactivex.disposables.Disposable

/** Loads a user's profile through the API and hands it to the screen; the screen's friend actions start here. */
class UserPresenter(private val fragment: ProfileFragment, private val listCallback: BaseProfileFragment.ListCallback) :
    NewsFeedProfilePresenter(fragment.uid) {
    var profile: ExtendedUserProfile? = null
        private set
    private var loading: Disposable? = null

    override fun loadProfile() {
        listCallback.showLoading()
        refreshProfile()
    }

    /** Loads the page again; the screen binds it when it comes. */
    fun refreshProfile() {
        loading?.dispose()
        loading = UsersGetFullProfile(getUid()).toUiObservable().subscribe({
            profile = it
            if (fragment.isAdded) fragment.bindProfile(it)
        }, {
            listCallback.showError()
        })
    }

    fun addFriend(message: String?) = FriendsAddWithRecommendations(getUid(), message)

    /** Milkshake's header is the compact one. */
    fun isCompactHeader() = MilkshakeHelper.isEnabled()

    /** The header shows a status line. */
    fun hasInfoBlock() = !profile?.status.isNullOrEmpty()

    fun onProfileBound() = listCallback.showList()

    fun onRecommendationsHidden() {
        profile?.recommendations = null
        refreshItems()
    }

    fun refreshItems() = fragment.onHeaderItemsChanged()

    fun isPostingEnabled() = profile?.canPost == true

    fun openDetails(context: Context, user: ExtendedUserProfile) {
        val activity = fragment.activity ?: return
        ProfileDetailsFragment.Builder(DetailsItemsFactory.create(activity, user), user.user.fullName).go(context)
    }

    fun openGiftsCatalog(context: Context, user: ExtendedUserProfile, ref: String) =
        GiftsCatalogFragment.startForProfile(context, user.user, ref)

    /** Money transfers are a payment service this app does not have. */
    fun openMoneyTransfer(context: Context, user: ExtendedUserProfile) = ToastUtils.showToast(R.string.profile_money_unavailable)

    companion object {
        private val SERVICE_ACCOUNTS = setOf(100, 101, 333)

        fun isServiceUser(uid: Int) = uid in SERVICE_ACCOUNTS

        fun isServiceAccount(uid: Int) = isServiceUser(uid)
    }
}
