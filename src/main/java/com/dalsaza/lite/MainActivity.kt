package com.dalsaza.lite

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.vk.navigation.Navigator
import com.vk.profile.catalog.CommunitiesCatalogFragment
import com.vk.notifications.settings.CommunitiesManageNotificationsFragment
import com.vk.notifications.settings.NotificationsSettingsFragment
import com.vk.search.fragment.PeopleSearchFragment

/** The main screen; its side menu lists the root screens, each opened by its Navigator. */
class MainActivity : AppCompatActivity() {
    private val rootScreens: List<Pair<Int, () -> Navigator>> = listOf(
        R.string.notifications_management to { CommunitiesManageNotificationsFragment.CommunitiesNavigator() },
        R.string.notifications_settings to { NotificationsSettingsFragment.SettingsNavigator() },
        R.string.search_people to { PeopleSearchFragment.PeopleSearchNavigator() },
        R.string.communities to { CommunitiesCatalogFragment.CatalogNavigator() }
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
        val menu = findViewById<ListView>(R.id.menu_list)
        menu.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rootScreens.map { getString(it.first) })
        menu.setOnItemClickListener { _, _, position, _ ->
            drawer.closeDrawers()
            rootScreens[position].second().go(this)
        }
    }

    fun openMenu() = drawer.openDrawer(GravityCompat.START)
}
