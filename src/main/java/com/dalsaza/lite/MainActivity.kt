package com.dalsaza.lite

import com.dalsaza.lite.fragments.messages.ChatsFragment
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.dalsaza.lite.actionlinks.views.fragments.add.AddLinkFragment
import com.dalsaza.lite.fragments.gifts.GiftsCatalogFragment
import com.dalsaza.lite.fragments.gifts.ProfileGiftsFragment
import com.dalsaza.lite.fragments.location.LocationPickerFragment
import com.dalsaza.lite.general.fragments.GamesFragment
import com.dalsaza.lite.general.fragments.NotificationsAdvancedSettingsFragment
import com.vk.extensions.applyConfigurator
import com.vk.api.account.AccountGetCounters
import com.vk.log.L
import androidx.fragment.app.Fragment
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.data.Friends
import com.dalsaza.lite.fragments.ProfileFragment
import com.vk.navigation.NavigationDelegate
import com.vk.navigation.NavigationDelegateProvider
import com.vk.navigation.Navigator
import com.vk.notifications.NotificationsFragment
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.ScrolledToTop
import com.vk.notifications.settings.CommunitiesManageNotificationsFragment
import com.vk.notifications.settings.NotificationsSettingsFragment
import com.vk.qrcode.VkPayQRFragment
import com.vk.profile.catalog.CommunitiesCatalogFragment
import com.vk.profile.ui.photos.photo_list.NewTagsFragment
import com.vk.search.fragment.PeopleSearchFragment
import com.vk.stories.archive.StoryArchiveFragment
import com.vk.shoppingcenter.fragment.OnboardingFragment
import com.vk.superapp.SuperAppFragment
import com.vk.webapp.fragments.NeedChangePasswordFragment
import com.vk.webapp.fragments.ProfileEditFragment
import com.vk.webapp.fragments.RestoreFragment
import com.vk.webapp.fragments.VkPayFragment
import com.vk.wall.comments.PostCommentsFragment
import com.vk.socialgraph.SocialGraphFragment

/**
 * The main screen: the signed-in user's own profile as its root screen; its side menu lists the
 * root screens, each opened by its Navigator.
 */
class MainActivity : AppCompatActivity(), NavigationDelegate, NavigationDelegateProvider {
    private val rootScreens: List<Pair<Int, () -> Navigator>> = listOf(
        R.string.notifications to { NotificationsFragment.NotificationsNavigator() },
        R.string.notifications_management to { CommunitiesManageNotificationsFragment.CommunitiesNavigator() },
        R.string.notifications_settings to { NotificationsSettingsFragment.SettingsNavigator() },
        R.string.vk_pay to { VkPayFragment.VkPayNavigator(null) },
        R.string.profile_edit to { ProfileEditFragment.ProfileEditNavigator() },
        R.string.account_security to { NeedChangePasswordFragment.ChangePasswordNavigator("password_change") },
        R.string.restore_contacts to { RestoreFragment.RestoreNavigator() },
        R.string.pay_qr to { VkPayQRFragment.QRNavigator() },
        R.string.shop_onboarding to { OnboardingFragment.OnboardingNavigator() },
        R.string.super_app to { SuperAppFragment.SuperAppNavigator() },
        R.string.search_people to { PeopleSearchFragment.PeopleSearchNavigator() },
        R.string.story_archive to { StoryArchiveFragment.ArchiveNavigator() },
        R.string.new_tags to { NewTagsFragment.NewTagsNavigator() },
        R.string.action_link_add to { AddLinkFragment.AddLinkNavigator() },
        R.string.link_add_for_live to { AddLinkFragment.AddLinkNavigator(live = true) },
        R.string.comments to { PostCommentsFragment.navigator() },
        R.string.my_gifts to { ProfileGiftsFragment.GiftsNavigator() },
        R.string.gifts_catalog to {
            Navigator(GiftsCatalogFragment::class.java, Bundle().apply { putIntegerArrayList("users", arrayListOf()); putString("ref", "gifts") })
                .apply { applyConfigurator(TabletDialogActivity.Configurator()) }
        },
        R.string.push_settings_messages to { NotificationsAdvancedSettingsFragment.PushSettingsNavigator(NotificationUtils.Type.MESSAGES) },
        R.string.location_picker_title to { LocationPickerFragment.LocationPickerNavigator() },
        R.string.games to { GamesFragment.GamesNavigator() },
        R.string.chats to { ChatsFragment.ChatsNavigator() },
        R.string.communities to { CommunitiesCatalogFragment.CatalogNavigator() },
        R.string.social_graph_title to { SocialGraphFragment.SocialGraphNavigator() }
    )

    private lateinit var drawer: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        drawer = findViewById(R.id.drawer)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_menu_24)
        toolbar.setNavigationContentDescription(R.string.menu)
        toolbar.setNavigationOnClickListener { openMenu() }
        toolbar.setOnClickListener { (supportFragmentManager.findFragmentById(R.id.main_content) as? ScrolledToTop)?.scrollToTop() }
        val menu = findViewById<ListView>(R.id.menu_list)
        menu.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rootScreens.map { getString(it.first) })
        menu.setOnItemClickListener { _, _, position, _ ->
            drawer.closeDrawers()
            rootScreens[position].second().go(this)
        }
        if (savedInstanceState == null) {
            val profile = ProfileFragment().apply {
                arguments = Bundle().apply { putInt(NavigatorKeys.ID, VKAccountManager.getCurrent().uid) }
            }
            supportFragmentManager.beginTransaction().add(R.id.main_content, profile).commitNow()
        }
        if (intent.getBooleanExtra(EXTRA_OPEN_MENU, false)) openMenu()
        // The signed-in user's friends and friend lists, which the screens read from the friends cache.
        Friends.reloadFriends(false)
    }

    /** The side menu's counters are loaded on each start; their receivers hear of a change. */
    override fun onResume() {
        super.onResume()
        AccountGetCounters().toUiObservable().subscribe({
            if (MenuCountersState.setCounters(it.optInt("messages"), it.optInt("memories"), it.optInt("friends"), it.optInt("notifications"))) {
                BroadcastEvents.send(Intent("com.vkontakte.android.COUNTERS_UPDATED"), true)
            }
        }, { L.warn(it) })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.getBooleanExtra(EXTRA_OPEN_MENU, false)) openMenu()
    }

    override fun openMenu() = drawer.openDrawer(GravityCompat.START)

    /** The root screen is the only one this activity holds. */
    override fun isStacked(fragment: Fragment) = false

    override fun getNavigationDelegate(): NavigationDelegate = this

    override fun restart(args: Bundle?) {
        restart(this, args)
        finish()
    }

    companion object {
        /** Starts the main screen in a new task, closing every screen open. */
        fun restart(context: android.content.Context, args: Bundle?) {
            val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            if (args != null) intent.putExtras(args)
            context.startActivity(intent)
        }

        /** Started with this extra, the main screen opens its side menu. */
        const val EXTRA_OPEN_MENU = "open_menu"
    }
}
