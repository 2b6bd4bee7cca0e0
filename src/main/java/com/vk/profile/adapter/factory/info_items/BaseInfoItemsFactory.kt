/*
 * Builds the profile's rows as lambdas of the form (profile) -> row?, which subclasses place into
 * sections through ItemFactory; a null result means "no row". The Factory helpers give
 * ItemListFactory instances for whole groups. Posting rows are views inflated here, wrapped in
 * ViewInfoItem, whose click opens the post editor through the posting presenter.
 */
package com.vk.profile.adapter.factory.info_items

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.StringUtils
import com.vk.newsfeed.posting.item.presenter.PostingItemPresenter
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.base.BaseItemsFactory
import com.vk.profile.adapter.items.OverviewInfoItem
import com.vk.profile.adapter.items.UserHeaderItem
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.adapter.items.stub.StubMessageItem
import com.vk.profile.presenter.UserPresenter
import com.vk.profile.utils.ProfileExt
import com.vk.webapp.fragments.ProfileEditFragment

/** The rows a user profile is made of; subclasses choose which rows and in what order. */
abstract class BaseInfoItemsFactory(
    val context: Context,
    val presenter: UserPresenter?,
    private val postingItemPresenter: PostingItemPresenter
) : BaseItemsFactory<ExtendedUserProfile>() {
    /**
     * The same object as context, under another name.
     */
    val contextWrapper: Context = context

    /** What builds the page's content sections. */
    abstract val sectionsFactory: Any

    /**
     * Differs from headerWithStatusFunction only in the fourth constructor argument, which is
     * false here and true there.
     */
    fun headerServiceFunction(presenter: UserPresenter): (ExtendedUserProfile) -> BaseInfoItem? =
        { UserHeaderItem(it, presenter, null, false, false) }

    fun headerWithStatusFunction(presenter: UserPresenter): (ExtendedUserProfile) -> BaseInfoItem? =
        { UserHeaderItem(it, presenter, null, true, false) }

    /** Own page only: nothing beyond the buttons row is offered. */
    fun headerActionsFunction(presenter: UserPresenter): (ExtendedUserProfile) -> BaseInfoItem? = { null }

    /** The page shows no photo row. */
    fun headerPhotosFunction(presenter: UserPresenter): (ExtendedUserProfile) -> BaseInfoItem? = { null }

    fun statusFunction(context: Context, presenter: UserPresenter): (ExtendedUserProfile) -> BaseInfoItem? =
        { p -> p.status?.takeIf { it.isNotEmpty() }?.let { OverviewInfoItem(R.drawable.profile_ic_menu, it, null) } }

    fun cityFunction(context: Context): (ExtendedUserProfile) -> BaseInfoItem? =
        { p -> p.city?.let { OverviewInfoItem(R.drawable.profile_ic_menu, context.getString(R.string.profile_city, it), null) } }

    fun workFunction(context: Context): (ExtendedUserProfile) -> BaseInfoItem? =
        { p -> p.work?.let { OverviewInfoItem(R.drawable.profile_ic_menu, context.getString(R.string.profile_work, it), null) } }

    /** Own page without a job (milkshake): a prompt opening the editor. */
    fun chooseWorkFunction(context: Context): (ExtendedUserProfile) -> BaseInfoItem? = { p ->
        if (ProfileExt.isCurrentUser(p) && p.work == null && MilkshakeHelper.isActive()) {
            OverviewInfoItem(R.drawable.profile_ic_menu, context.getString(R.string.profile_add_work), Runnable {
                ProfileEditFragment.ProfileEditNavigator().go(context)
            }, R.attr.profileAccent)
        } else null
    }

    fun deactivatedMessageFunction(context: Context): (ExtendedUserProfile) -> BaseInfoItem? =
        { StubMessageItem(context.getString(R.string.profile_deactivated, it.user.firstName)) }

    val closedProfileStubFunction: (ExtendedUserProfile) -> BaseInfoItem? =
        { StubMessageItem(context.getString(R.string.profile_closed)) }

    /** What a private page still tells: how many follow it. */
    val stubCountersFunction: (ExtendedUserProfile) -> BaseInfoItem? = { p ->
        p.getCounter("followers").takeIf { it > 0 }?.let {
            OverviewInfoItem(R.drawable.profile_ic_followers, StringUtils.formatPlural(it, R.plurals.profile_followers, R.string.profile_no_followers), null)
        }
    }

    /** The page has no privacy settings of its own. */
    val ifIsCurrentUserPrivacyButtonFunction: (ExtendedUserProfile) -> BaseInfoItem? = { null }

    fun additionalInfoItems(): Factory = ItemListFactory { emptyList() }

    /** The wall is not part of this app's profile. */
    fun wallHeaderItems(): Factory = ItemListFactory { emptyList() }

    fun wallItems(): Factory = ItemListFactory { emptyList() }

    /**
     * The same prompt that createPostingItem shows on the current user's page.
     */
    fun createOwnPostingItem(): BaseInfoItem = postingItem(context.getString(R.string.profile_write_own))

    fun createPostingItem(user: ExtendedUserProfile): BaseInfoItem =
        postingItem(if (ProfileExt.isCurrentUser(user)) context.getString(R.string.profile_write_own) else context.getString(R.string.profile_write_to, user.firstNameDat))

    private fun postingItem(prompt: String): BaseInfoItem {
        // Inflated without a parent. Each call makes a new view, and through ViewInfoItem's
        // identity-based type each view gets its own holder type.
        val view = View.inflate(context, R.layout.profile_posting_item, null)
        view.findViewById<TextView>(R.id.profile_posting_prompt).text = prompt
        view.setOnClickListener { postingItemPresenter.openPostEditor() }
        return ViewInfoItem(view)
    }
}
