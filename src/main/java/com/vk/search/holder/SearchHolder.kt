/*
 * Renders one search result row for a user, group or app entry, and sends taps on the row and on
 * its status icon to the matching action. setProfileItem stores the search model before it binds
 * the profile, because stats, recommendation logging and subscription requests read the query and
 * track code from it. bindProfile picks the subtitle, icon and avatar rounding from the "vkapp"
 * extra and the subscription state. The tap handlers read the same state to open an app or link,
 * send a subscription request, open a chat or open the profile. A successful request marks the
 * matching rows as subscribed in the shared adapter.
 */
package com.vk.search.holder

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.vk.api.execute.ExecuteSetSubscriptionStatus
import com.vk.api.search.SearchAddRecents
import com.vk.common.links.openChat
import com.vk.core.extensions.withProgress
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.Screen
import com.vk.core.util.TimeUtils
import com.vk.dto.common.NamedActionLink
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.discover.items.SearchProfileItem
import com.vk.dto.user.UserProfile
import com.vk.extensions.findViewWithClick
import com.vk.extensions.launch
import com.vk.extensions.setGoneOnUi
import com.vk.extensions.setInvisibleOnUi
import com.vk.extensions.setVisibleOnUi
import com.vk.profile.ui.BaseProfileFragment
import com.vk.search.SearchStatsTracker
import com.vk.search.adapter.BaseSearchAdapter
import com.vk.webapp.helpers.AppsHelper
import com.dalsaza.lite.R
import com.dalsaza.lite.data.Analytics
import com.dalsaza.lite.ui.holder.UserHolder
import io.reactivex.functions.Consumer

/**
 * Search list item view holder.
 */
class SearchHolder
constructor(val searchAdapter: BaseSearchAdapter,
            group: ViewGroup,
            onAdded: ((UserProfile) -> Unit)? = null) :
        UserHolder<UserProfile>(group, if (MilkshakeHelper.isEnabled()) R.layout.friends_list_item_round else R.layout.friends_list_item, true, false, false) {
    // This is held as nullable, so every use below goes through a safe call.
    private var statusIcon: ImageView? = null

    // It stays null until setProfileItem runs, and while it is null trackAction records nothing.
    private var profileItem: SearchProfileItem? = null

    override fun isCheckable(): Boolean = false

    init {
        // An ApiApplication in the "vkapp" extra opens the app, and a NamedActionLink there
        // launches its URL if it has one. With neither, the chain yields null and the run block
        // below acts on the friendship state.
        statusIcon = itemView.findViewWithClick(R.id.friend_status_label) {
            val app = item.extras["vkapp"] as? ApiApplication
            if (app != null) {
                AppsHelper.openApp(itemView.context, app, ref = "search")
                trackAction(SearchStatsTracker.Action.OPEN_APP)
                // The explicit Unit keeps this branch non-null, so the elvis fallback is skipped
                // after the app opens.
                Unit
            } else {
                val link = item.extras["vkapp"] as? NamedActionLink
                if (link != null) {
                    val url = link.getActionUrl()
                    if (url != null) {
                        url.launch(itemView.context, trackCode = profileItem?.trackCode)
                    }
                    trackAction(SearchStatsTracker.Action.TAP)
                    Unit
                } else {
                    null
                }
            } ?: run {
                // Without an app or a link the icon acts on the friendship state
                if (!item.isSubscribed) {
                    addToFriends(item)
                    trackAction(if (item.isGroup()) SearchStatsTracker.Action.JOIN_GROUP else SearchStatsTracker.Action.ADD_FRIENDS)
                } else if (item.isFriend()) {
                    itemView.context.openChat(item.uid, true, 0)
                    trackAction(SearchStatsTracker.Action.SEND_MESSAGE)
                }
            }
        } as ImageView?

        setClickListener {
            // A link whose getActionUrl returns null makes the chain null, so the tap falls
            // through to adding a recent and opening the profile.
            val app = item.extras["vkapp"] as? ApiApplication
            // Opens the app, else the link, else the profile
            app?.let { AppsHelper.openApp(itemView.context, it, ref = "search") }
                    ?: (item.extras["vkapp"] as? NamedActionLink)?.getActionUrl()?.let { actionUrl ->
                actionUrl.launch(itemView.context, trackCode = profileItem?.trackCode)
            } ?: item?.let { user ->
                SearchAddRecents(user.uid).toObservable()
                        .subscribe({ }, { })
                onAdded?.invoke(user)
                BaseProfileFragment.Builder(user.uid).apply {
                    setTrackCode(profileItem?.trackCode)
                    setRef(user.ref)
                }.open(group.context)
            }
            // TAP is tracked after every row tap, whichever branch handled it.
            trackAction(SearchStatsTracker.Action.TAP)
        }
    }

    private fun trackAction(action: SearchStatsTracker.Action) {
        val profileItem = profileItem ?: return
        val profile = profileItem.profile!!
        // A profile with no object type is reported with the UNKNOWN type value.
        val objectType = profile.objectType?.type ?: UserProfile.ObjectType.UNKNOWN.type
        SearchStatsTracker.track(action, profileItem.query, adapterPosition, objectType, profile.uid, profileItem.trackCode)
    }

    @SuppressLint("CheckResult")
    private fun addToFriends(profile: UserProfile?) {
        profile?.let {
            // The request subscribes to this uid (true) and carries the row's track code and the
            // profile's ref.
            ExecuteSetSubscriptionStatus.create(it.uid, true).apply {
                setTrackCode(profileItem?.trackCode)
                setRef(it.ref)
            }.toObservable()
                    .withProgress<Int>(itemView.context)
                    .subscribe(Consumer<Int> {
                        // On success rows whose profile equals this one (a reload may have
                        // replaced it) are marked subscribed and rebind with the new state;
                        // failures are dropped silently.
                        searchAdapter?.let { adapter ->
                            adapter.updateItems({ it is SearchProfileItem && profile == it.profile },
                                { it.also { item -> (item as SearchProfileItem).profile?.isSubscribed = true } })
                        }
                    }, Consumer<Throwable> { })
        }
    }

    /**
     * Logs about showing recommendations.
     * @param profile recommended user profile.
     */
    private fun logRecommendationView(profile: UserProfile) {
        val timestamp = TimeUtils.currentTimeSeconds()
        // The key joins the uid and the current second, so uid 42 at second 1000 gives "42|1000",
        // followed by the track code and ref. A bind in a later second builds a new key and logs
        // again.
        val buid = profile.uid.toString() + '|' + timestamp
        val trackCode = profileItem?.trackCode
        val actionKey = "friend_recomm_view$buid||$trackCode||${profile.ref}"
        if (!Analytics.wasTracked(actionKey)) {
            val rec = Analytics.event("show_user_rec")
            rec.unique()
            rec.delayed()
            rec.addParam("user_ids", "$buid||$trackCode||${profile.ref}")
            rec.commit()
            // 24 × 60 × 60 × 1000 = 86,400,000, the number of milliseconds in a day, is passed to
            // markTracked with the key.
            Analytics.markTracked(actionKey, 24L * 60L * 60L * 1000L)
        }
    }

    /**
     * Sets data view holder and info item data in it.
     * @param profileItem data view model.
     */
    fun setProfileItem(profileItem: SearchProfileItem) {
        // The model is stored before setItem, so anything setItem triggers already sees the new
        // query and track code.
        this.profileItem = profileItem
        setItem(profileItem.profile)
    }

    /**
     * Sets user data.
     * @param profile user from search.
     */
    override fun bindProfile(profile: UserProfile) {
        super.bindProfile(profile)
        // Subtitle priority starts with apps: an HTML game shows its short description, and any
        // other app shows a game or app-story label plus " · " and the info when the info is not
        // blank. Next comes a link's description, then non-blank info, and with none of these the
        // subtitle is hidden.
        var actionName: String? = null
        val app = profile.extras["vkapp"] as? ApiApplication
        if (app != null) {
            actionName = if (app.isHtmlGame()) {
                app.shortDescription
            } else {
                if (profile.info.isNotBlank()) {
                    getString(if (MilkshakeHelper.isEnabled()) R.string.app_story else R.string.game) + " · " + profile.info
                } else {
                    null
                }
            }
        }
        if (actionName == null) {
            val link = profile.extras["vkapp"] as? NamedActionLink
            actionName = link?.getDescription()
        }
        if (actionName == null) {
            actionName = if (profile.info.isNotBlank()) profile.info else null
        }
        // The let returns the subtitle view, so a non-null name sets the text and shows the view,
        // while a null name hides it.
        actionName?.let {
            subtitle?.apply { text = it }
            subtitle
        }?.apply { setVisibleOnUi() } ?: run { subtitle?.setGoneOnUi() }

        val roundingParams: RoundingParams
        // Any "vkapp" extra, app or link, gets the app icon and a rounded square avatar with 10 dp
        // corners; every other entry gets a circle.
        if (profile.extras.containsKey("vkapp")) {
            statusIcon?.setVisibleOnUi()
            statusIcon?.setImageResource(R.drawable.ic_app_outline_24)
            roundingParams = RoundingParams.fromCornersRadius(Screen.dp(10).toFloat())
            statusIcon?.contentDescription = getString(R.string.btn_play)
        } else {
            roundingParams = RoundingParams.asCircle()

            if (!profile.isSubscribed) {
                statusIcon?.setVisibleOnUi()
                // A positive uid gets the add-friend icon, and any other uid gets the join-group
                // icon.
                if (profile.uid > 0) {
                    statusIcon?.setImageResource(R.drawable.ic_user_add)
                    statusIcon?.contentDescription = getString(R.string.list_add_on_friends)
                } else {
                    statusIcon?.setImageResource(R.drawable.ic_my_groups)
                    statusIcon?.contentDescription = getString(R.string.groups_add)
                }
            } else {
                if (profile.isFriend()) {
                    statusIcon?.setVisibleOnUi()
                    statusIcon?.setImageResource(R.drawable.ic_message)
                    statusIcon?.contentDescription = getString(R.string.btn_open_chat_to)
                } else {
                    statusIcon?.setInvisibleOnUi()
                }
            }
        }

        // The rounding chosen above is applied on every bind, so a reused holder never keeps the
        // previous row's shape.
        val roundViewHierarchy = (mImage.hierarchy as GenericDraweeHierarchy)
        roundViewHierarchy.setRoundingParams(roundingParams)

        // Only rows whose track code is "search_people_rec" log a recommendation view, and they
        // log it on each bind.
        if ("search_people_rec" == profileItem?.trackCode) {
            logRecommendationView(profile)
        }
    }
}
