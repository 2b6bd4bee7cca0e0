/*
 * Shows the communities whose notifications the user manages: a single add-community row followed
 * by the community rows, both fed through one CardMergeAdapter into a RecyclerPaginatedView.
 * onCreateView builds the adapters and decorations, then creates the PaginationHelper that pushes
 * pages into CommunitiesAdapter through addGroups and clear. The picker is opened with request
 * code 1 and a community's settings screen with request code 2, and onActivityResult handles their
 * results by reloading the list or removing a row. Each add or removal posts a
 * CommunitiesCountChangedEvent on RxBus. paginatedView and paginationHelper are lateinit, so
 * onConfigurationChanged, onActivityResult and onDestroy depend on onCreateView having run.
 */
package com.vk.notifications.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.notifications.NotificationsDeleteGroupSource
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.addItem
import com.vk.core.extensions.withProgress
import com.vk.core.fragments.BaseFragment
import com.vk.core.ui.MilkshakeDecoration
import com.vk.core.ui.MilkshakeProvider
import com.vk.core.ui.Provider
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.util.paging.PaginatedListDataObserver
import com.vk.core.util.paging.PaginationUtils
import com.vk.dto.group.Group
import com.vk.extensions.applyPaddings
import com.vk.extensions.setBackNavigation
import com.vk.lists.EmptyViewConfiguration
import com.vk.lists.PaginationHelper
import com.vk.lists.bindTo
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.notifications.NotificationsFragment
import com.vk.profile.ui.community.CommunityPickerFragment
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.adapters.CardMergeAdapter
import com.dalsaza.lite.ui.cards.CardWrapProvider
import com.dalsaza.lite.ui.holder.GroupHolder
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.common.functions.VoidF1
import io.reactivex.functions.Consumer
import common.rx.bus.RxBus
import java.util.ArrayList

class CommunitiesManageNotificationsFragment : BaseFragment() {
    companion object

    /**
     * CommunitiesAdapter calls notifyDataSetChanged on this merged adapter when pages are added or
     * cleared, because positions shift across both sections.
     */
    val mergeAdapter = CardMergeAdapter()
    private val communitiesAdapter = CommunitiesAdapter()
    lateinit var paginatedView: RecyclerPaginatedView
    lateinit var paginationHelper: PaginationHelper

    /**
     * The non-Milkshake item decoration reads these offsets with positions counted inside one
     * section of mergeAdapter, not in the merged list.
     */
    interface OffsetProvider {
        fun getTopOffset(position: Int): Int
        fun getBottomOffset(position: Int): Int
    }

    class PaginatedView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : RecyclerPaginatedView(context, attrs, defStyleAttr) {
        /**
         * An empty result still shows the list instead of a separate empty view, so
         * CommunitiesAdapter's own placeholder row appears.
         */
        override fun showEmpty(configuration: EmptyViewConfiguration) {
            showList()
        }
    }

    /**
     * Holds the loaded groups and serves as the pagination data sink and data-info provider. With
     * no groups it reports one item of emptyViewType, the placeholder, and otherwise one
     * GroupHolder row per group.
     */
    inner class CommunitiesAdapter : RecyclerView.Adapter<RecyclerHolder<*>>(),
        CardWrapProvider,
        PaginatedListDataObserver<Group>, OffsetProvider, PaginationHelper.DataInfoProvider {
        private val groupViewType = 1
        private val emptyViewType = 2
        private val spacing = Screen.dp(8)
        private val groups = ArrayList<Group>()

        /**
         * With three groups, position 0 gets 8dp on top and position 2 gets 8dp at the bottom. An
         * empty list has itemCount 1, so the placeholder gets both.
         */
        override fun getTopOffset(position: Int): Int {
            return if (position == 0) spacing else 0
        }

        override fun getBottomOffset(position: Int): Int {
            return if (position == itemCount - 1) spacing else 0
        }

        /**
         * Counts real groups, not itemCount, so the placeholder row never makes the list look
         * non-empty.
         */
        override fun isEmpty(): Boolean {
            return groupCount == 0
        }

        override fun addGroups(groups: List<Group>) {
            this.groups.addAll(groups)
            mergeAdapter.notifyDataSetChanged()
        }

        /**
         * Removes only the first group with a matching id. An unknown id, such as 0 from a missing
         * extra, leaves the list unchanged but still triggers a refresh.
         */
        fun removeGroupById(groupId: Int) {
            groups.firstOrNull { it.id == groupId }?.let { groups.remove(it) }
            notifyDataSetChanged()
        }

        val groupCount: Int
            get() = groups.size

        /**
         * Reports no further data to the pagination helper.
         */
        override fun hasMoreData(): Boolean {
            return false
        }

        /**
         * The holder type follows whether groups is empty at creation time, not the viewType
         * argument.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder<*> {
            return if (groups.isEmpty()) {
                EmptyStateHolder(parent)
            } else {
                // Opens the settings screen with request code 2. An OK result carrying
                // NavigatorKeys.ID removes the row in onActivityResult.
                val openSettings: (Group) -> Unit = { group ->
                    val navigator = CommunityNotificationSettingsFragment.SettingsNavigator(group.id, group.name)
                    navigator.markAlreadyAdded()
                    navigator.startForResult(this@CommunitiesManageNotificationsFragment, 2)
                }

                val holder = GroupHolder(parent, R.layout.layout_group_item_with_right_action)
                // Menu item ids 0 and 1 are matched in the click listener below, and returning
                // true marks every click as handled.
                holder.setOnActionClickListener { v, group ->
                    PopupMenu(v.context, v).apply {
                        addItem(0, R.string.communities_manage_settings)
                        addItem(1, R.string.delete)
                        setOnMenuItemClickListener { item ->
                            when (item.itemId) {
                                0 -> openSettings(group)
                                1 -> showDeleteConfirmation(group)
                            }
                            true
                        }
                        show()
                    }
                }
                holder.setOnGroupClickListener(VoidF1<Group> { openSettings(it) })
                holder
            }
        }

        override fun getItemCount(): Int {
            // One row stands in for the placeholder when there are no groups.
            return if (groups.isEmpty()) 1 else groups.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (groups.isEmpty()) emptyViewType else groupViewType
        }

        override fun onBindViewHolder(holder: RecyclerHolder<*>, position: Int) {
            bindGroupHolder(holder, position)
        }

        override fun clear() {
            groups.clear()
            mergeAdapter.notifyDataSetChanged()
        }

        /**
         * The placeholder row gets span size 0.
         */
        override fun getSpanSize(position: Int) =
            if (groups.isEmpty()) 0 else super<CardWrapProvider>.getSpanSize(position)

        /**
         * Nothing is bound for the placeholder. When groups is non-empty, the holder was created
         * as a GroupHolder.
         */
        private fun bindGroupHolder(holder: RecyclerHolder<*>, position: Int) {
            if (groups.isNotEmpty()) {
                (holder as GroupHolder).bind(groups[position])
            }
        }

        inner class EmptyStateHolder(parent: ViewGroup) :
            RecyclerHolder<Any>(R.layout.layout_no_data_to_show, parent) {
            override fun onBind(item: Any) = Unit
        }
    }

    /**
     * One fixed row with 4dp above and below, zero insets and span size 6. Tapping it opens the
     * community picker with request code 1.
     */
    inner class AddCommunityAdapter :
        RecyclerView.Adapter<AddCommunityAdapter.AddCommunityHolder>(),
        Provider, OffsetProvider, MilkshakeProvider {

        private val spacing = Screen.dp(4)

        override fun getLeftInset(position: Int) = 0
        override fun getRightInset(position: Int) = 0

        override fun getTopOffset(position: Int) = spacing
        override fun getBottomOffset(position: Int) = spacing

        override fun getSpanSize(position: Int) = 6

        override fun getItemViewType(position: Int) = 0
        override fun getItemCount() = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddCommunityHolder {
            return AddCommunityHolder(parent)
        }

        override fun onBindViewHolder(holder: AddCommunityHolder, position: Int) = Unit

        inner class AddCommunityHolder(
            parent: ViewGroup
        ) : RecyclerHolder<Any>(R.layout.holder_create_list, parent) {

            init {
                itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_add_32)
                itemView.findViewById<TextView>(R.id.name)
                    .setText(R.string.notifications_add_community)

                itemView.setOnClickListener {
                    CommunityPickerFragment.CommunityPickerNavigator()
                        .startForResult(this@CommunitiesManageNotificationsFragment, 1)
                }
            }

            override fun onBind(item: Any) = Unit

        }
    }

    /**
     * Posts -1 so listeners can lower their community count.
     */
    private fun removeCommunityById(groupId: Int) {
        communitiesAdapter.removeGroupById(groupId)
        RxBus.instance().post(NotificationsSettingsFragment.CommunitiesCountChangedEvent(-1))
    }

    /**
     * Asks for confirmation before unsubscribing. The server call runs behind a progress indicator
     * tied to the activity.
     */
    private fun showDeleteConfirmation(group: Group) {
        // Throws if the fragment is no longer attached to a context.
        val ctx = context ?: throw NullPointerException()

        VkAlertDialog.Builder(ctx).also {
            it.setTitle(R.string.notifications_local_vid_stop_subscribe_title)
            it.setMessage(getString(R.string.notifications_local_vid_stop_subscribe_msg, group.name))
            it.setPositiveButton(R.string.notifications_local_vid_stop_subscribe_btn) { di, _ ->
                di?.dismiss()
                // The row is removed only after the server confirms. On error the row stays and
                // a network failure is shown.
                NotificationsDeleteGroupSource(group.id)
                    .toUiObservable()
                    .withProgress(activity)
                    .subscribe(Consumer<Boolean> {
                        // The notifications screen is asked to reload before the row is removed
                        // here.
                        NotificationsFragment.requestReload()
                        removeCommunityById(group.id)
                    }, Consumer<Throwable> {
                        // Only network errors show a toast. Other failures leave no message.
                        if (it is VKApiExecutionException && it.isNetworkError()) {
                            ToastUtils.showToast(R.string.vk_common_network_error)
                        }
                    })
            }
            // Cancel only dismisses the dialog, so nothing is sent.
            it.setNegativeButton(R.string.cancel) { di, _ -> di?.dismiss() }
            it.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1: a community was picked to add, 2: a community was removed on its settings screen
        when {
            // A picked community is not inserted directly. The count goes up by one and the whole
            // list reloads from offset 0.
            requestCode == 1 && resultCode == Activity.RESULT_OK -> {
                RxBus.instance().post(NotificationsSettingsFragment.CommunitiesCountChangedEvent(1))
                paginationHelper.reload()
            }
            requestCode == 2 && resultCode == Activity.RESULT_OK && data != null -> {
                // A missing extra yields 0, which matches no group, but the -1 count event is
                // still posted.
                val groupId = data.getIntExtra(NavigatorKeys.ID, 0)
                removeCommunityById(groupId)
            }
            else -> {
                // Results with other codes, or without RESULT_OK, go to the base class.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Paddings are recomputed for the new configuration.
        paginatedView.applyPaddings()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_manage_notification_communities, container,
            false)
        paginatedView = view.findViewById(R.id.rpb_list)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)

        toolbar.setBackNavigation(this) { finish() }
        toolbar.setTitle(R.string.notifications_management)

        // The add adapter is registered first, so it occupies merged position 0 and the
        // communities follow it.
        paginatedView.recyclerView.layoutManager = LinearLayoutManager(activity)
        paginatedView.setAdapter(mergeAdapter)
        val addCommunityAdapter = AddCommunityAdapter()
        mergeAdapter.addAdapter(addCommunityAdapter)
        mergeAdapter.addAdapter(communitiesAdapter)

        // MilkshakeDecoration takes its layout from the merged adapter's providers. The other
        // branch applies the OffsetProvider spacing itself.
        if (MilkshakeHelper.isEnabled()) {
            // Throws if the fragment has no context at this point.
            paginatedView.applyPaddings(context ?: throw NullPointerException())

            MilkshakeDecoration().also {
                it.setAdapter(mergeAdapter)
                paginatedView.recyclerView.addItemDecoration(it)
            }
        } else {
            paginatedView.applyPaddings()
            paginatedView.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    rect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // For merged position 0 the section is AddCommunityAdapter at section position
                    // 0, giving 4dp top and bottom. For merged position 1 the section is
                    // CommunitiesAdapter at position 0, giving 8dp on top.
                    val childAdapterPosition = parent.getChildAdapterPosition(view)
                    val adapter = mergeAdapter.getSectionAdapter(childAdapterPosition)

                    // Sections that do not implement OffsetProvider keep the rect untouched.
                    if (adapter is OffsetProvider) {
                        rect.bottom = adapter.getBottomOffset(
                            mergeAdapter.getPositionInSection(childAdapterPosition)
                        )
                        rect.top = adapter.getTopOffset(
                            mergeAdapter.getPositionInSection(childAdapterPosition)
                        )
                    }
                }
            })
        }

        // Paging starts at offset 0, and communitiesAdapter both receives the pages and answers
        // the emptiness and has-more checks.
        val paginationHelperBuilder = PaginationUtils.createWithOffset(0, PaginationCallback(), communitiesAdapter, null)
            .setDataInfoProvider(communitiesAdapter)

        // Assigning the lateinit here is what onActivityResult and onDestroy rely on.
        paginationHelper = paginationHelperBuilder.bindTo(paginatedView)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper bound to paginatedView in onCreateView.
        paginationHelper.release()
    }

    class CommunitiesNavigator : Navigator(CommunitiesManageNotificationsFragment::class.java)
}
