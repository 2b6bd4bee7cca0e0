/*
 * Builds the profile screen for one user out of an ExtendedUserProfile. getSections picks a layout
 * by checking, in order, deactivated, banned, closed, recommendations present, hidden and, when
 * MilkshakeHelper is active, service account. Each layout is an array of Sections grouping
 * ItemFactory and ItemListFactory fields, and each factory is a lambda that maps the profile to an
 * item or null. A Section therefore shows only what applies to that user. Click handlers inside
 * the items open other fragments or call back into the presenter, and the friends item can fetch
 * mutual friends and then ask the presenter to refresh items.
 */
package com.vk.profile.adapter.factory.info_items

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.annotation.StringRes
import com.dalsaza.lite.R
import com.vk.api.friends.FriendsGetMutual
import com.vk.auth.VKAccountUtils
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.StringUtils
import com.vk.core.util.TimeUtils
import com.vk.dto.user.UserProfile
import com.vk.extensions.SpannableExt
import com.vk.extensions.VKRxExt
import com.vk.friends.catalog.FriendsCatalogFragment
import com.vk.navigation.Navigator
import com.vk.newsfeed.posting.item.presenter.PostingItemPresenter
import com.vk.newsfeed.presenters.NewsFeedProfilePresenter
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.base.BaseItemsFactory
import com.vk.profile.adapter.factory.sections.UserSectionsFactory
import com.vk.profile.adapter.items.DetailsButtonItem
import com.vk.profile.adapter.items.GridInfoItemsListItem
import com.vk.profile.adapter.items.HeaderButtonsItem
import com.vk.profile.adapter.items.OverviewInfoItem
import com.vk.profile.adapter.items.ProfilesRecommendationsInfoItem
import com.vk.profile.adapter.items.UserHeaderItem
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.adapter.items.stub.StubMessageItem
import com.vk.profile.data.DetailsItem
import com.vk.profile.presenter.UserPresenter
import com.vk.profile.ui.header.BaseHeaderView
import com.vk.profile.utils.ProfileExt
import com.vk.stat.scheme.SchemeStat
import com.vk.stat.scheme.SchemeStatEx
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vk.webapp.fragments.ProfileEditFragment
import com.vk.webapp.fragments.WishlistFragment
import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.fragments.friends.FriendsFragment
import com.dalsaza.lite.fragments.friends.user.CurrentUserFriendsFragment
import com.dalsaza.lite.fragments.friends.user.OtherUserFriendsFragment
import com.dalsaza.lite.fragments.gifts.GiftsCatalogFragment
import com.dalsaza.lite.fragments.followers.FollowersListFragment
import com.dalsaza.lite.general.fragments.ProfileDetailsFragment
import io.reactivex.functions.Consumer
import java.util.LinkedList
import kotlin.math.min

/**
 * details feeds both the details button condition and ProfileDetailsFragment. clickListener is
 * shared by the header item, the header buttons item and, through them, every header click.
 * headerClickHandler may be null and is passed unchanged to the header item.
 */
class UserHeaderItemsFactory(
    context: Context,
    presenter: UserPresenter,
    postingItemPresenter: PostingItemPresenter,
    val details: ArrayList<DetailsItem>,
    private val clickListener: View.OnClickListener,
    private val headerClickHandler: ((BaseHeaderView) -> Unit)?
) : BaseInfoItemsFactory(context, presenter, postingItemPresenter) {

    override val sectionsFactory = UserSectionsFactory(context, presenter)

    /**
     * Plain header used by the non-status layouts (full, ban, closed, deactivated, header-only,
     * friends privacy). The optional headerClickHandler is attached after construction.
     */
    private val header = ItemFactory {
        UserHeaderItem(
            it,
            presenter,
            clickListener
        ).apply { setHeaderClickHandler(headerClickHandler) }
    }
    /**
     * The header variants below take their builder lambdas from helper functions that receive the
     * presenter, so each layout can mix them freely.
     */
    private val headerService = ItemFactory(headerServiceFunction(presenter))
    private val headerWithStatus = ItemFactory(headerWithStatusFunction(presenter))
    private val headerButtons = ItemFactory { HeaderButtonsItem(it, clickListener) }
    private val headerActions = ItemFactory(headerActionsFunction(presenter))
    private val headerPhotos = ItemFactory(headerPhotosFunction(presenter))

    private val closedProfileStub = ItemFactory(closedProfileStubFunction)

    /**
     * Yields null when the profile carries no recommendations, so a Section holding it renders
     * nothing for such users. Hiding the block is reported to the presenter, which owns the
     * recommendation state.
     */
    private val recommendations = ItemFactory {
        it.recommendations?.let { recs ->
            ProfilesRecommendationsInfoItem(
                recs,
                SchemeStatEx.toScreenRef(SchemeStat.EventScreen.PROFILE)
            ).apply {
                setOnHide {
                    presenter.onRecommendationsHidden()
                }
            }
        }
    }

    private val status = ItemFactory(statusFunction(context, presenter))

    /**
     * Shown only when the profile has a friends section and a positive friends counter, and not
     * for the current user while MilkshakeHelper is active. Every other case returns null.
     */
    private val friends = ItemFactory { user ->
        if (ProfileExt.hasSection(user, "friends") && user.getCounter("friends") > 0 && !(MilkshakeHelper.isActive() && ProfileExt.isCurrentUser(user))) {
            val friendsCount = user.getCounter("friends")
            // mutual_friends is read only when the key exists, so a profile without that counter
            // is treated as having zero mutual friends.
            val mutualFriends =
                if (user.counters.containsKey("mutual_friends")) user.getCounter("mutual_friends") else 0
            // Example: 250 friends and 3 mutual gives the plural text for 250, then " · ", then
            // the plural text for 3. With 0 mutual friends only the first part appears.
            val subtitle = StringBuilder().apply {
                append(
                    StringUtils.formatPlural(
                        friendsCount,
                        R.plurals.profile_friends,
                        R.string.profile_no_friends,
                        false
                    )
                )
                if (mutualFriends > 0) {
                    append(" · ")
                    append(
                        StringUtils.formatPlural(
                            mutualFriends,
                            R.plurals.profile_mutual,
                            R.string.profile_no_mutual,
                            false
                        )
                    )
                }
            }.toString()

            OverviewInfoItem(
                R.drawable.profile_ic_friends,
                subtitle,
                null
            ).apply {
                // A closed profile with no mutual friends gets no click handler, because there
                // would be nothing it is allowed to list.
                if (!ProfileExt.isClosed(user) || mutualFriends > 0) {
                    setOnClick(Runnable {
                        val friendSecondTitle: String
                        val isClosed = ProfileExt.isClosed(user)
                        // For an open profile the title names the owner in the genitive case. For
                        // a closed one only mutual friends can be listed, so the generic mutual
                        // title is used and setOnlyMutual(true) is set below.
                        friendSecondTitle = if (!isClosed) {
                            contextWrapper.getString(
                                R.string.profile_friends_of,
                                user.nameGenitive
                            )
                        } else {
                            contextWrapper.getString(R.string.profile_mutual_friends)
                        }

                        if (ProfileExt.isCurrentUser(user) && MilkshakeHelper.isActive()) {
                            FriendsCatalogFragment.Builder()
                                .go(context)
                        } else {
                            // The current user and other users open different friends screens.
                            // Both are FriendsFragment.Builder, so the setters below apply to
                            // either.
                            val friendNavigator: FriendsFragment.Builder = if (ProfileExt.isCurrentUser(user)) {
                                CurrentUserFriendsFragment.Builder()
                            } else {
                                OtherUserFriendsFragment.Builder()
                            }
                            // The cast requires the presenter to be a NewsFeedProfilePresenter;
                            // any other presenter type throws ClassCastException when the item is
                            // clicked.
                            friendNavigator.setUid((presenter as NewsFeedProfilePresenter).getUid())
                            friendNavigator.setTitle(friendSecondTitle)
                            friendNavigator.setOtherUser(!ProfileExt.isCurrentUser(user))
                            friendNavigator.setOnlyMutual(isClosed)

                            friendNavigator.go(context)
                        }
                    })
                }
                // Mutual friends of a closed profile are loaded on demand
                if (ProfileExt.isClosed(user) && user.mutualFriends == null && mutualFriends > 0) {
                    // The result is kept on the profile only if it is an ArrayList; any other list
                    // type leaves mutualFriends null. A non-empty result adds avatars to this item
                    // and triggers refreshItems so the list is rebuilt. The subscription is
                    // registered with the context through VKRxExt.addTo.
                    FriendsGetMutual(user.profile.uid).toUiObservable().subscribe(Consumer<List<UserProfile>> {
                        user.mutualFriends = it as? ArrayList<UserProfile>
                        user.mutualFriends?.takeIf { it.size > 0 }?.let {
                            appendFriendNames(user, getPhotos())
                            presenter.refreshItems()
                        }
                    }).also { VKRxExt.addTo(it, context) }
                }
                // On a rebuild, once mutualFriends is already filled, the avatars are added
                // synchronously instead of going through the network.
                if (!user.mutualFriends.isNullOrEmpty()) {
                    appendFriendNames(user, getPhotos())
                }
            }
        } else null
    }

    /**
     * Appends the photo of at most the first three mutual friends to list, in list order. Example:
     * 5 mutual friends add photos 0, 1 and 2; 2 mutual friends add photos 0 and 1. The caller must
     * ensure mutualFriends is non-null, since it is dereferenced with !!.
     */
    private fun appendFriendNames(
        user: ExtendedUserProfile,
        list: ArrayList<String>
    ) {
        for (i in 0 until min(user.mutualFriends!!.size, 3)) {
            list.add(user.mutualFriends!![i].photo)
        }
    }

    /**
     * Requires the followers not to be hidden, a followers section, and a followers counter key. A
     * present but zero counter still gives null, so no "no followers" row is ever built here.
     */
    private val followers = ItemFactory { user ->
        if (!user.followersHidden && ProfileExt.hasSection(user, "followers") && user.counters.containsKey(
                "followers"
            )
        ) {
            if (user.getCounter("followers") > 0) OverviewInfoItem(
                R.drawable.profile_ic_followers,
                StringUtils.formatPlural(
                    user.getCounter("followers"),
                    R.plurals.profile_followers,
                    R.string.profile_no_followers
                ),
                Runnable {
                    // The followers screen receives the owner uid and a title through a Bundle
                    // under the keys "uid" and "title". This depends on the same
                    // NewsFeedProfilePresenter cast as the friends item.
                    val bundle = Bundle()
                    bundle.putInt(
                        "uid",
                        (presenter as NewsFeedProfilePresenter).getUid()
                    )
                    bundle.putCharSequence(
                        "title",
                        contextWrapper.getString(
                            R.string.profile_followers_of,
                            user.nameGenitive
                        )
                    )
                    Navigator(FollowersListFragment::class.java, bundle).go(
                        context
                    )
                }
            ) else null
        } else null
    }

    /**
     * Birthday-today text: the title with the owner's genitive name on one line, and a colored
     * call to send a gift below it.
     */
    private fun buildSubtitle(user: ExtendedUserProfile): CharSequence =
        buildTwoPartText(
            user,
            R.string.profile_birthday_today,
            R.string.profile_send_gift
        )

    /**
     * Upcoming-birthday text. The second line invites the viewer to see the wishlist when the
     * owner has wishes, and otherwise to make one.
     */
    private fun buildMessageText(user: ExtendedUserProfile, hasWishes: Boolean): CharSequence =
        if (hasWishes) {
            buildTwoPartText(user, R.string.profile_birthday_soon, R.string.profile_see_wishlist)
        } else {
            buildTwoPartText(user, R.string.profile_birthday_soon, R.string.profile_make_wishlist)
        }

    private val city = ItemFactory(cityFunction(context))

    private val work = ItemFactory(workFunction(context))

    /**
     * Returns two lines separated by "\n" with only the second line colored. Example: a title of
     * 10 characters plus "\n" gives startIndex 11. Appending an 8-character subtitle gives
     * endIndex 19, so the color span covers 11 to 19 and leaves the title uncolored.
     */
    private fun buildTwoPartText(
        user: ExtendedUserProfile,
        @StringRes title: Int,
        @StringRes subtitle: Int
    ): CharSequence {
        return SpannableStringBuilder(context.getString(title, user.nameGenitive))
            .apply {
                append("\n")
                val startIndex = length
                // append returns the builder itself, so length here is the total length after the
                // subtitle, which is exactly the span end.
                val endIndex = append(context.getString(subtitle)).length
                SpannableExt.setForegroundColor(this, VKThemeHelper.resolveColor(2130968610), startIndex, endIndex)
            }
    }

    /**
     * Never shown on the user's own profile.
     */
    private val birthday = ItemFactory { user ->
        if (ProfileExt.isCurrentUser(user)) null
        else {
            val isWishlistExperimentEnabled =
                FeatureManager.isEnabled(Features.Type.FEATURE_WISHLIST_ENTRY_POINT)
            // Example: 0 days gives the gift item. 12 days gives a wishlist item, but only when
            // the wishlist feature is enabled, and null otherwise. 31 days or more gives null.
            when (val untilBirthday = TimeUtils.daysUntilBirthday(user.birthDay, user.birthMonth)) {
                0 -> OverviewInfoItem(
                    R.drawable.profile_ic_birthday,
                    buildSubtitle(user),
                    Runnable {
                        GiftsCatalogFragment.startForProfile(context, user.profile, "profile_birthday")
                    }
                )
                in 1..30 -> {
                    if (isWishlistExperimentEnabled) {
                        // The wishes counter selects both the text (see or make a wishlist) and
                        // the mode passed to WishlistFragment.
                        val hasWishes = user.getCounter("wishes") > 0
                        OverviewInfoItem(
                            R.drawable.profile_ic_birthday,
                            buildMessageText(user, hasWishes),
                            Runnable {
                                WishlistFragment.Builder(user.profile.uid, hasWishes)
                                    .go(context)
                            }
                        )
                    } else null
                }
                else -> null
            }
        }
    }

    /**
     * A prompt to fill in education. It appears only on the user's own profile while
     * MilkshakeHelper is active, with an education section present and neither universities nor
     * schools listed.
     */
    private val chooseEducation = ItemFactory { user ->
        if (ProfileExt.hasSection(user, "education") && ProfileExt.isCurrentUser(
                user
            ) && user.universities.isEmpty() && user.schools.isEmpty() && MilkshakeHelper.isActive()
        ) {
            val text = context.getString(R.string.profile_add_education)
            val age = UserProfile.getAge(user.profile)

            OverviewInfoItem(R.drawable.profile_ic_education, text, Runnable {
                ProfileEditFragment.ProfileEditNavigator().apply {
                    // The age picks the edit tab: above 17 opens universities, so 17 opens schools
                    // and 18 opens universities.
                    withEducationTab(
                        if (age > 17) "universities" else "schools"
                    )
                }.go(context)
            }, 2130968610)
                .apply { setTextColorAttr(2130968610) }
        } else null
    }

    private val chooseWork = ItemFactory(chooseWorkFunction(context))

    /**
     * The gift and money buttons row never appears on the user's own profile. createButtonsItem
     * also rejects deactivated and banned users.
     */
    private val moneyAndGift = ItemFactory { user ->
        if (!ProfileExt.isCurrentUser(user)) createButtonsItem(user) else null
    }

    /**
     * While MilkshakeHelper is active, the owner gets their own posting item only if posting and
     * the wall are both enabled on the presenter. Otherwise any viewer allowed by canPost gets the
     * regular posting item, and everyone else gets nothing.
     */
    private val posting = ItemFactory { user ->
        if (MilkshakeHelper.isActive() && ProfileExt.isCurrentUser(user) && presenter.isPostingEnabled() &&
            (presenter as NewsFeedProfilePresenter).isWallEnabled()
        ) {
            createOwnPostingItem()
        } else if (user.canPost) {
            createPostingItem(user)
        } else null
    }

    private val deactivatedMessage = ItemFactory(deactivatedMessageFunction(context))

    private val banMessage = ItemFactory { StubMessageItem(buildProfileName(it)) }

    /**
     * Picks the banned text by mode (short form when MilkshakeHelper is active) and by gender,
     * then formats it with the first name.
     */
    private fun buildProfileName(user: ExtendedUserProfile): String {
        val titleRes = if (MilkshakeHelper.isActive()) {
            if (user.profile.male) R.string.profile_banned_short_m else R.string.profile_banned_short_f
        } else {
            if (user.profile.male) R.string.profile_banned_m else R.string.profile_banned_f
        }
        return context.getString(titleRes, user.profile.firstName)
    }

    /**
     * Shown when there are details to list, or whenever MilkshakeHelper is active, but never for a
     * hidden profile. The click opens ProfileDetailsFragment with the stored details in the legacy
     * mode, and otherwise leaves opening to the presenter.
     */
    private val detailsInfo = ItemFactory { user ->
        if ((details.isNotEmpty() || MilkshakeHelper.isActive()) && !user.hidden) {
            DetailsButtonItem().apply {
                setClickListener(
                    View.OnClickListener {
                        if (!MilkshakeHelper.isActive()) {
                            ProfileDetailsFragment.Builder(details, user.profile.fullName)
                                .go(context)
                        } else {
                            presenter.openDetails(context, user)
                        }
                    }
                )
            }
        } else null
    }

    private val stubCounters = ItemFactory(stubCountersFunction)


    private val privacyButton = ItemFactory(ifIsCurrentUserPrivacyButtonFunction)

    /**
     * Collects the short info rows in display order. Each factory may yield null, which is
     * replaced by an empty list so nothing is added. When MilkshakeHelper is active, birthday
     * comes first and followers move from before city to after work.
     */
    private val infoItems = ItemListFactory { user ->
        val infoItems: LinkedList<BaseInfoItem> = LinkedList<BaseInfoItem>()
        if (MilkshakeHelper.isActive()) {
            infoItems.addAll(birthday.create(user) ?: emptyList())
        }
        infoItems.addAll(status.create(user) ?: emptyList())
        infoItems.addAll(friends.create(user) ?: emptyList())
        if (!MilkshakeHelper.isActive()) {
            infoItems.addAll(followers.create(user) ?: emptyList())
        }
        infoItems.addAll(city.create(user) ?: emptyList())
        infoItems.addAll(work.create(user) ?: emptyList())
        if (MilkshakeHelper.isActive()) {
            infoItems.addAll(followers.create(user) ?: emptyList())
        }
        if (MilkshakeHelper.isActive()) {
            infoItems.addAll(chooseEducation.create(user) ?: emptyList())
            infoItems.addAll(chooseWork.create(user) ?: emptyList())
        }
        // Only the first row gets padding type 3, and only when the profile is not closed.
        if (infoItems.isNotEmpty() && !ProfileExt.isClosed(user)) {
            infoItems[0].setPaddingType(3)
        }
        // Legacy tablets wrap all rows into one grid item. Every other case returns the rows one
        // by one.
        if (Screen.isTablet(context) && !MilkshakeHelper.isActive()) {
            listOf(GridInfoItemsListItem(infoItems))
        } else infoItems
    }

    /**
     * Builds a new factory per call so each layout can choose whether the service message carries
     * a link.
     */
    private fun getServiceMessageFactory(withLink: Boolean): BaseItemsFactory<ExtendedUserProfile>.ItemFactory {
        return ItemFactory { StubMessageItem.ServiceMessage(context, it, withLink) }
    }

    /**
     * Layout for service accounts while MilkshakeHelper is active: a service header, then the
     * service message in a separate card 16dp below.
     */
    private fun buildCompactSections(useServiceLink: Boolean): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        return arrayOf(
            Section(headerService),
            Section(getServiceMessageFactory(useServiceLink)).apply {
                setTopMargin(Screen.dp(16))
                setWithBackground(true)
                setWithDivider(true)
            }
        )
    }

    /**
     * The current user gets status header, buttons and actions. A service account gets only the
     * status header, and other users get status header and actions without buttons.
     */
    private fun buildHeaderSection(user: ExtendedUserProfile): BaseItemsFactory<ExtendedUserProfile>.Section {
        return if (ProfileExt.isCurrentUser(user)) {
            Section(headerWithStatus, headerButtons, headerActions)
        } else if (UserPresenter.isServiceAccount(user.profile.uid)) {
            Section(headerWithStatus)
        } else {
            Section(headerWithStatus, headerActions)
        }
    }

    /**
     * Used for hidden profiles while MilkshakeHelper is active. It shows only the header section
     * chosen by buildHeaderSection.
     */
    private fun buildAddressSections(user: ExtendedUserProfile): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        return arrayOf(
            buildHeaderSection(user).apply { setBottomMargin(Screen.dp(8)) }
        )
    }

    /**
     * Legacy layout for an open, visible profile: header with info and details, privacy button,
     * gift and money row, wall header, wall items, then posting.
     */
    private fun buildFullSections(user: ExtendedUserProfile): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val ref = this
        return arrayOf(
            ref.Section(header, infoItems, additionalInfoItems(), detailsInfo)
                .apply {
                    setBottomMargin(Screen.dp(8))
                },
            ref.Section(privacyButton)
                .apply {
                    setWithBackground(true)
                },
            ref.Section(moneyAndGift),
            ref.Section(wallHeaderItems()),
            ref.Section(wallItems()),
            ref.Section(posting)
        )
    }

    /**
     * Banned users in the legacy mode see only the header and the ban text, centered on tablets.
     */
    private fun buildBanSections(): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val ref = this
        return arrayOf(
            ref.Section(header, banMessage)
                .apply {
                    setCentered(Screen.isTablet(context))
                }
        )
    }

    /**
     * The banned layout while MilkshakeHelper is active puts the ban text in its own card below
     * the status header.
     */
    private fun buildBanStatusSections(): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val ref = this
        return arrayOf(
            //Section1
            ref.Section(headerWithStatus),
            //Section2
            ref.Section(banMessage)
                .apply {
                    setTopMargin(Screen.dp(16))
                    setWithBackground(true)
                    setWithDivider(true)
                }
        )
    }

    /**
     * Legacy closed profile: a header with the closed stub, then a card of the public info rows,
     * the gift and money row, recommendations and counter stubs. Each factory still decides on its
     * own whether it yields an item.
     */
    private fun buildClosedSections(): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val ref = this
        return arrayOf(
            //Section1
            ref.Section(header, closedProfileStub),
            //Section2
            ref.Section(
                status,
                friends,
                city,
                work,
                additionalInfoItems(),
                detailsInfo
            )
                .apply {
                    setWithBackground(true)
                    setBottomMargin(Screen.dp(8))
                    setTopMargin(Screen.dp(16))
                },
            //Section3
            ref.Section(moneyAndGift),
            //Section4
            ref.Section(recommendations),
            //Section5
            ref.Section(stubCounters).apply {
                setTopMargin(Screen.dp(8))
                setBottomMargin(Screen.dp(16))
            }
        )
    }

    /**
     * hasMoneyModule needs both another user's uid and a receiver that can accept money. The early
     * return below makes the row null for deactivated, banned or own profiles.
     */
    private fun createButtonsItem(user: ExtendedUserProfile): BaseInfoItem? {
        val hasMoneyModule = VKAccountUtils.isOtherUser(user.profile.uid) && user.moneyReceiverInfo?.canSendMoney() == true
        if (user.isDeactivated() || user.banInfo != null || ProfileExt.isCurrentUser(user)) {
            return null
        }
        // The row is inflated without a parent and wrapped as a ViewInfoItem. The listeners are
        // bound directly to views looked up in this layout.
        val view = View.inflate(context, R.layout.profile_buttons_row, null)
        val infoItem = ViewInfoItem(view).apply { setBackgroundType(6) }
        val subscribeButton = view.findViewById<View>(R.id.profile_gift_button)
        val sendMoneyButton = view.findViewById<View>(R.id.profile_money_button)
        val userPresenter = presenter as UserPresenter
        subscribeButton.setOnClickListener {
            userPresenter.openGiftsCatalog(
                context,
                user,
                "profile_button"
            )
        }
        // Without the money module the money button is removed with GONE, leaving only the gift
        // button.
        if (hasMoneyModule) sendMoneyButton.setOnClickListener { userPresenter.openMoneyTransfer(context, user) }
        else sendMoneyButton.visibility = View.GONE
        return infoItem
    }

    /**
     * Closed profile while MilkshakeHelper is active: status header and buttons, actions card,
     * closed stub, info rows, details and recommendations, each as a separate card.
     */
    private fun buildFriendsSections(): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val ref = this
        return arrayOf(
            //Section1
            ref.Section(headerWithStatus, headerButtons).apply { setWithDivider(false) },
            //Section2
            ref.Section(headerActions)
                .apply {
                    setBottomMargin(Screen.dp(4))
                    setWithBackground(true)
                },
            //Section3
            ref.Section(closedProfileStub)
                .apply {
                    setWithBackground(true)
                },
            //Section4
            ref.Section(infoItems,
                additionalInfoItems())
                .apply {
                    setTopMargin(Screen.dp(4))
                    setWithBackground(true)
                },
            //Section5
            ref.Section(detailsInfo)
                .apply {
                    setWithBackground(true)
                    setBottomMargin(Screen.dp(8))
                },
            //Section6
            ref.Section(recommendations)
        )
    }

    /**
     * Final fallback while MilkshakeHelper is active, reached after the deactivated, banned,
     * closed, recommendations, hidden and service account checks all fail. Header, info, details
     * and photos share one section, followed by the privacy button and posting.
     */
    private fun buildCurrentUserSections(): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val ref = this
        return arrayOf(
            //Section1
            ref.Section(
                headerWithStatus,
                headerButtons,
                headerActions,
                infoItems,
                additionalInfoItems(),
                detailsInfo,
                headerPhotos
            )
                .apply {
                    setBottomMargin(Screen.dp(8))
                },
            //Section2
            ref.Section(privacyButton)
                .apply {
                    setWithBackground(true)
                },
            //Section3
            ref.Section(posting)
        )
    }

    /**
     * Legacy deactivated layout: the header and a deactivation message, centered on tablets.
     */
    private fun buildDeactivatedSections(): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val ref = this
        return arrayOf(
            ref.Section(header, deactivatedMessage)
                .apply {
                    setCentered(Screen.isTablet(context))
                }
        )
    }

    /**
     * The deactivated layout while MilkshakeHelper is active shows the message as a card under the
     * status header.
     */
    private fun buildDeactivatedStatusSections(): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val ref = this
        return arrayOf(
            ref.Section(headerWithStatus),
            ref.Section(deactivatedMessage)
                .apply {
                    setWithBackground(true)
                    setWithDivider(true)
                }
        )
    }

    /**
     * Legacy layout for hidden profiles: only the header with a bottom margin.
     */
    private fun buildHeaderOnlySections(): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val ref = this
        return arrayOf(
            ref.Section(header)
                .apply {
                    setBottomMargin(Screen.dp(8))
                }
        )
    }

    /**
     * Legacy layout used when recommendations are present: a header with recommendations, then the
     * privacy button, wall and posting, with no info rows.
     */
    private fun buildFriendsPrivacySections(): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val ref = this
        return arrayOf(
            //Section1
            ref.Section(header, recommendations)
                .apply {
                    setBottomMargin(Screen.dp(8))
                },
            //Section2
            ref.Section(privacyButton)
                .apply {
                    setWithBackground(true)
                },
            //Section3
            ref.Section(wallHeaderItems()),
            //Section4
            ref.Section(wallItems()),
            //Section5
            ref.Section(posting)
        )
    }

    /**
     * Layout used while MilkshakeHelper is active when recommendations are present.
     * Recommendations lead the second card, ahead of actions and info.
     */
    private fun buildOtherUserSections(): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val ref = this
        return arrayOf(
            //Section1
            ref.Section(headerWithStatus, headerButtons).apply { setWithDivider(false) },
            //Section2
            ref.Section(
                recommendations,
                headerActions,
                infoItems,
                additionalInfoItems(),
                detailsInfo,
                headerPhotos
            )
                .apply {
                    setWithBackground(true)
                    setTopMargin(Screen.dp(4))
                    setBottomMargin(Screen.dp(8))
                },
            //Section3
            ref.Section(privacyButton)
                .apply {
                    setWithBackground(true)
                },
            //Section4
            ref.Section(posting)
        )
    }

    /**
     * The order of checks decides ties. A deactivated and banned user gets the deactivated layout,
     * and a closed profile with recommendations gets the closed layout. Recommendations are
     * checked before hidden, so a hidden profile with recommendations never reaches the hidden
     * layout.
     */
    override fun getSections(userProfile: ExtendedUserProfile): Array<BaseItemsFactory<ExtendedUserProfile>.Section> {
        val user = userProfile
        return if (!MilkshakeHelper.isActive()) {
            if (user.isDeactivated()) buildDeactivatedSections()
            else if (ProfileExt.isBanned(user)) buildBanSections()
            else if (ProfileExt.isClosed(user)) buildClosedSections()
            else if (user.recommendations != null) buildFriendsPrivacySections()
            else if (user.hidden) buildHeaderOnlySections()
            else buildFullSections(user)
        } else {
            if (user.isDeactivated()) buildDeactivatedStatusSections()
            else if (ProfileExt.isBanned(user)) buildBanStatusSections()
            else if (ProfileExt.isClosed(user)) buildFriendsSections()
            else if (user.recommendations != null) buildOtherUserSections()
            else if (user.hidden) buildAddressSections(user)
            else if (UserPresenter.isServiceAccount(user.profile.uid)) buildCompactSections(user.profile.uid == 100)
            else buildCurrentUserSections()
        }
    }
}
