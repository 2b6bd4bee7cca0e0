/*
 * Shows one community's notification switches, loaded from the server, and works in one of two
 * modes. If the community is not yet a notification source, the switches only change local state
 * until the done button sends them all in a single add-source request. If it was already added,
 * each toggle is sent at once and a row for removing the source is appended. onCreate reads the
 * group id and mode from the arguments that SettingsNavigator fills, onCreateView builds the list
 * and toolbar, and loadSettings fills the shared adapter.
 */
package com.vk.notifications.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import data.dto.notifications.settings.SettingsSectionItem

import com.vk.api.notifications.NotificationSetGroupsSetting
import com.vk.api.notifications.NotificationsAddGroupSource
import com.vk.api.notifications.NotificationsDeleteGroupSource
import com.vk.api.notifications.NotificationsGetGroupSettings
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.common.view.settings.SettingsSwitchView
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.wrapProgress
import com.vk.core.fragments.BaseFragment
import com.vk.core.ui.MilkshakeDecoration
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.extensions.setupDecoration
import com.vk.extensions.setupNavigation
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.notifications.CommunityGroupedNotificationsFragment
import com.vk.notifications.NotificationsFragment
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.InfoItemsAdapter
import com.vk.profile.adapter.factory.BaseItemsFactory
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder

class CommunityNotificationSettingsFragment : BaseFragment() {

    /**
     * Chooses the mode: true hides the done button, sends each toggle immediately and appends the
     * DisableItem row; false keeps toggles local until done.
     */
    var communityAlreadyAdded: Boolean = false
        private set
    var gid: Int = 0
        private set
    lateinit var recyclerPaginatedView: RecyclerPaginatedView
    lateinit var toolbar: Toolbar

    /**
     * Single adapter shared by the list, the decoration lambdas (which read adapter.list on
     * demand) and the done handler, which collects the switches from it.
     */
    val adapter = InfoItemsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment has no arguments bundle; a missing key instead gives the
        // default 0 here and false below.
        gid = arguments?.getInt(NavigatorKeys.ID)!!
        communityAlreadyAdded = arguments?.getBoolean("communityAlreadyAdded", false)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.vk_community_notifications_settings, container, false)

        recyclerPaginatedView = view.findViewById(R.id.rpb_list)
        recyclerPaginatedView.setAdapter(adapter)

        val recyclerView = recyclerPaginatedView.getRecyclerView()
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        if (MilkshakeHelper.isEnabled()) {
            BaseItemsFactory.setupMilkshakeDecorations(recyclerView) { adapter.list }
        } else {
            BaseItemsFactory.setupDecorations(recyclerView) { adapter.list }
        }

        if (MilkshakeHelper.isEnabled()) {
            recyclerPaginatedView.setupDecoration(context!!)
            val milkshakeDecoration = MilkshakeDecoration()
            milkshakeDecoration.setAdapter(adapter)
            recyclerPaginatedView.setItemDecoration(milkshakeDecoration)
        } else
            recyclerPaginatedView.setupDecoration().setEnabled(false)
        // Pull-to-refresh rebuilds the whole list, so in the not-yet-added mode any unsaved
        // toggles are lost; the spinner stops in loadSettings' success branch.
        recyclerPaginatedView.setOnRefreshListener {
            loadSettings()
        }

        // Retry switches from the error state to the loading state before the request, since only
        // a response changes it again.
        recyclerPaginatedView.setOnReloadRetryClickListener {
            recyclerPaginatedView.showLoading()
            loadSettings()
        }

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = arguments?.getString(NavigatorKeys.TITLE)
        toolbar.setupNavigation(this) { finish() }
        // The standalone toolbar is not the action bar, so its clicks are routed to
        // onOptionsItemSelected and its menu is inflated by hand below.
        toolbar.setOnMenuItemClickListener {
            onOptionsItemSelected(it)
        }

        // Needs the fragment to be attached; the !! throws otherwise.
        onCreateOptionsMenu(toolbar.menu, activity!!.menuInflater)

        this.toolbar = toolbar

        setHasOptionsMenu(true)

        loadSettings()

        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.vk_notifications_settings_menu, menu)
        // Already-added communities save each toggle at once, so there is nothing to submit.
        menu.findItem(R.id.done).isVisible = !communityAlreadyAdded
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.done) {
            val settings = HashMap<String, Boolean>()

            (adapter.list.filter { it.getViewType() == 2 }).forEach {
                // The filter on view type 2 keeps only SwitchItems, which the cast relies on. Each
                // becomes id string to checked state, e.g. id 5 checked gives "5" to true.
                val settingsItem = (it as SwitchItem).settingsItem

                settings[settingsItem.id.toString()] = settingsItem.isChecked
            }
            // On success other screens are told the source list changed, then the screen closes
            // with RESULT_OK and no data; other failures are ignored.
            NotificationsAddGroupSource(gid, settings).toObservable().wrapProgress(context).subscribe({
                NotificationsFragment.notifyGroupsChanged()

                // Close the screen after a short delay
                postDelayed({
                    setResult(Activity.RESULT_OK)
                    finish()
                }, 64)
            }, {
                if (it is VKApiExecutionException && it.isNetworkError()) {
                    ToastUtils.showToast(R.string.vk_common_network_error)
                }
            })

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Each section with a non-null item list gets a Section whose addTo runs before its rows are
     * appended to items. A non-empty list adds a header plus one SwitchItem per entry. An empty
     * list still adds a padded Section with no rows. A null list adds nothing. Example: sections
     * with 3, 0 and null items produce two Sections and four rows.
     */
    private fun loadSettings() = NotificationsGetGroupSettings(gid).toObservable().subscribe({
        val items = mutableListOf<BaseInfoItem>()
        val sectionPadding = Screen.dp(8)
        it.forEach { section ->
            val sectionItems = mutableListOf<BaseInfoItem>()
            section.items?.let {
                if (it.isNotEmpty()) {
                    sectionItems.add(HeaderItem(section.title))
                    sectionItems.addAll(it.map { SwitchItem(it) })
                }
                BaseItemsFactory.Section(sectionItems).apply {
                    setSectionPadding(sectionPadding)
                    addTo(items)
                }
                items.addAll(sectionItems)
            }
        }
        // The disable row gets its own Section without the 8 dp padding call used above.
        if (communityAlreadyAdded) {
            items.apply {
                BaseItemsFactory.Section(listOf(DisableItem())).apply {
                    addTo(items)
                    items.addAll(getItems())
                }
            }
        }
        // setItems replaces the whole list with fresh SwitchItems wrapping the server data.
        adapter.setItems(items)
        recyclerPaginatedView.showList()
        recyclerPaginatedView.finishRefreshing()
    }, {
        // A network error also shows a toast; showError runs for every failure, so a network error
        // calls it twice.
        if (it is VKApiExecutionException && it.isNetworkError()) {
            recyclerPaginatedView.showError()
            ToastUtils.showToast(R.string.vk_common_network_error)
        }
        recyclerPaginatedView.showError()
    })

    /**
     * Inner class because its holder needs gid, communityAlreadyAdded and activity from the
     * fragment.
     */
    inner class SwitchItem(val settingsItem: SettingsSectionItem) : BaseInfoItem() {
        override fun getViewType() = 2

        override fun createViewHolder(parent: ViewGroup): RecyclerHolder<SwitchItem> = SwitchViewHolder(parent)

        inner class SwitchViewHolder(parent: ViewGroup) : RecyclerHolder<SwitchItem>(SettingsSwitchView(parent.context), parent) {
            override fun bind(item: SwitchItem) {
                (itemView as SettingsSwitchView).apply {
                    setTitle(item.settingsItem.title)
                    setChecked(item.settingsItem.isChecked)
                    setButtonEnabled(item.settingsItem.isEnabled)
                    setOnCheckedChangesListener { buttonView, isChecked ->
                        if (communityAlreadyAdded) {
                            // Sends only the changed setting as a one-entry map with the new
                            // state.
                            NotificationSetGroupsSetting(gid, mapOf(Pair(item.settingsItem.id.toString(), isChecked))).toObservable().wrapProgress(activity).subscribe({
                                // Flips the stored flag rather than assigning isChecked, e.g.
                                // stored true, switched off and saved gives false, so the value
                                // the done button or a rebind reads follows the view.
                                item.settingsItem.isChecked = !item.settingsItem.isChecked

                                NotificationsFragment.notifyGroupsChanged()
                                CommunityGroupedNotificationsFragment.notifySettingsChanged(gid)
                            }, {
                                if (it is VKApiExecutionException && it.isNetworkError()) {
                                    ToastUtils.showToast(R.string.vk_common_network_error)
                                }
                                // Puts the switch back to its state before the failed change.
                                setChecked(!isChecked)
                            })
                        } else {
                            // Local-only change, read later by the done handler.
                            item.settingsItem.isChecked = !item.settingsItem.isChecked
                        }
                    }
                }
            }
        }
    }

    /**
     * View type 3; only appended by loadSettings in already-added mode.
     */
    inner class DisableItem : BaseInfoItem() {
        override fun getViewType() = 3

        override fun createViewHolder(parent: ViewGroup): RecyclerHolder<DisableItem> = DisableViewHolder(parent)

        inner class DisableViewHolder(parent: ViewGroup) : RecyclerHolder<DisableItem>(R.layout.vk_notification_disable, parent) {

            init {
                // The click listener is attached once per holder, since bind does nothing.
                itemView.setOnClickListener {
                    // The confirmation message includes the toolbar title, which came from the
                    // TITLE argument.
                    val vkAlertDialogBuilder = VkAlertDialog.Builder(context!!)
                            .setMessage(getString(R.string.vk_notification_disable_message, toolbar.title))
                            .setPositiveButton(R.string.vk_on) { dialog, _ ->
                                dialog?.dismiss()
                                NotificationsDeleteGroupSource(gid).toObservable().wrapProgress(activity).subscribe({
                                    // The result Intent carries the removed group's id under
                                    // NavigatorKeys.ID, unlike the add path, which returns no
                                    // data.
                                    setResult(Activity.RESULT_OK, Intent().putExtra(NavigatorKeys.ID, gid))
                                    NotificationsFragment.notifyGroupsChanged()
                                    // Close the screen after a short delay
                                    postDelayed({
                                        finish()
                                    }, 64)

                                }, {
                                    // Only network errors are reported; the screen stays open on
                                    // any failure.
                                    if (it is VKApiExecutionException && it.isNetworkError()) {
                                        ToastUtils.showToast(R.string.vk_common_network_error)
                                    }
                                })
                            }
                            .setNegativeButton(R.string.vk_cancel) { dialog, _ -> dialog?.dismiss() }
                            .setTitle(R.string.vk_community_WallGetComments)
                    vkAlertDialogBuilder.show()
                }
            }

            override fun bind(item: DisableItem) {}
        }
    }

    /**
     * Nested, not inner, because it needs no fragment state; the cast in bind requires the header
     * layout's root view to be a TextView.
     */
    class HeaderItem(val title: String) : BaseInfoItem() {
        override fun createViewHolder(parent: ViewGroup): RecyclerHolder<HeaderItem> = HeaderViewHolder(parent)

        override fun getViewType() = 1

        class HeaderViewHolder(parent: ViewGroup) : RecyclerHolder<HeaderItem>(R.layout.vk_notification_group_header, parent) {
            override fun bind(item: HeaderItem) {
                (itemView as TextView).text = item.title
            }
        }
    }

    /**
     * Fills the ID and TITLE arguments read in onCreate and onCreateView.
     */
    class SettingsNavigator(groupId: Int, title: String) : Navigator(CommunityNotificationSettingsFragment::class.java) {
        init {
            args.putInt(NavigatorKeys.ID, groupId)
            args.putString(NavigatorKeys.TITLE, title)
        }

        fun markAlreadyAdded(): SettingsNavigator {
            // Sets the flag read in onCreate; returns this so it can be chained after the
            // constructor.
            args.putBoolean("communityAlreadyAdded", true)
            return this
        }
    }
}
