/*
 * Shows a card-styled, paginated list of groups under a toolbar. Tapping a row opens that group's
 * notification settings for a result, and an OK result closes this picker with RESULT_OK. The view
 * is built in onCreateView, where GroupAdapter does three jobs: it is the data sink for the
 * pagination helper, it answers its data-info queries, and it supplies the per-row spacing that
 * ItemSpacingDecoration reads.
 */
package com.vk.profile.ui.community

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.Screen
import com.vk.core.util.pagination.PaginatedListDataObserver
import com.vk.core.util.pagination.PaginationUtils
import com.vk.dto.group.Group
import com.vk.extensions.setNavigationClick
import com.vk.extensions.useAsCardRecycler
import com.vk.lists.Clearable
import com.vk.lists.PaginationHelper.DataInfoProvider
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.bind
import com.vk.navigation.Navigator
import com.vk.notifications.settings.CommunitiesManageNotificationsFragment
import com.vk.notifications.settings.CommunityNotificationSettingsFragment
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.cards.CardWrapProvider
import com.dalsaza.lite.ui.holder.GroupHolder
import com.dalsaza.lite.ui.holder.RecyclerHolder

class CommunityPickerFragment : BaseFragment() {

    /**
     * Holds the decoration returned by useAsCardRecycler so onConfigurationChanged can remove it
     * before applying a fresh one; without this, every configuration change would stack another
     * decoration.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Assigned in onCreateView, so onConfigurationChanged relies on the view already having been
     * created.
     */
    lateinit var paginatedView: RecyclerPaginatedView

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        itemDecoration?.let { paginatedView.recyclerView.removeItemDecoration(it) }
        itemDecoration = paginatedView.useAsCardRecycler().apply { setDrawEdges(false) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString(FILTER)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.list_with_toolbar_fragment, container, false)
        paginatedView = root.findViewById(R.id.rpb_list)
        val mToolbar = root.findViewById<Toolbar>(R.id.toolbar)
        mToolbar.setNavigationClick(this) { finish() }
        mToolbar.setTitle(R.string.community_picker_title)
        val recyclerView = paginatedView.recyclerView
        val mLayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = mLayoutManager
        val mAdapter = GroupAdapter()
        paginatedView.setAdapter(mAdapter)
        // The card decoration and the spacing decoration on the next line are both active on the
        // same RecyclerView.
        itemDecoration = paginatedView.useAsCardRecycler().apply { setDrawEdges(false) }
        paginatedView.recyclerView.addItemDecoration(ItemSpacingDecoration(mAdapter))
        // Offset-based paging starts at offset 0. The adapter also serves as DataInfoProvider, so
        // the helper's emptiness and next-page questions are answered by GroupAdapter.
        val paginationHelper = PaginationUtils.createWithOffset(
                0,
                PaginationRequestProvider(),
                mAdapter,
                null
        ).setDataInfoProvider(mAdapter)
        paginationHelper.bind(paginatedView)
        return root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for this fragment's own request code closes the picker and passes OK
        // back; any other result just goes on to super.
        if (requestCode == REQUEST_CODE_FOR_RESULT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
    }

    inner class GroupAdapter :
            RecyclerView.Adapter<RecyclerHolder<*>>(),
            CardWrapProvider,
            PaginatedListDataObserver<Group>,
            CommunitiesManageNotificationsFragment.OffsetProvider,
            Clearable,
            DataInfoProvider {

        private val viewType = 1
        private val items = ArrayList<Group>()
        private val spacing = Screen.dp(8)

        /**
         * With 5 items, only position 4 gets the 8dp bottom offset, and only position 0 gets a top
         * offset, so the spacing sits at the list's outer edges.
         */
        override fun getBottomOffset(position: Int) = if (position == itemCount - 1) spacing else 0

        override fun getItemViewType(position: Int) = viewType

        override fun getTopOffset(position: Int) = if (position == 0) spacing else 0

        override fun isEmpty() = items.size == 0

        /**
         * When the adapter is empty the offset is 0; otherwise the interface's default result is
         * used.
         */
        override fun getItemOffset(position: Int) = if (items.isEmpty()) 0 else super.getItemOffset(
                position
        )

        fun getItems(): ArrayList<Group> = items

        /**
         * New pages are appended, and notifyDataSetChanged rebinds every row.
         */
        override fun addItems(addedItems: List<Group>) {
            items.addAll(addedItems)
            notifyDataSetChanged()
        }

        /**
         * The viewType argument is ignored; the holder type depends only on whether items is empty
         * when the holder is created. The click handler finds its group through the row index
         * stored in the itemView tag by onBindViewHolder, then opens settings for that group's id
         * and name with REQUEST_CODE_FOR_RESULT.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder<*> {
            return if (items.isEmpty()) EmptyViewHolder(parent)
            else GroupHolder(parent, R.layout.cell_group).apply {
                itemView.setOnClickListener { v ->
                    with(getItems()[v.tag as Int]) {
                        CommunityNotificationSettingsFragment.SettingsNavigator(id, name).forResult(
                                this@CommunityPickerFragment,
                                REQUEST_CODE_FOR_RESULT)
                    }
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerHolder<*>, position: Int) {
            if (items.isNotEmpty()) {
                // The tag must be refreshed on every bind because holders are recycled across
                // positions, and the click listener reads it.
                holder.itemView.tag = position
                (holder as GroupHolder).bind(items[position])
            }
        }

        override fun clear() {
            items.clear()
            notifyDataSetChanged()
        }

        /**
         * Always false, so the pagination helper never requests a page after the first.
         */
        override fun hasNextPage() = false

        override fun getItemCount() = items.size

        inner class EmptyViewHolder(parent: ViewGroup) : RecyclerHolder<Any>(
                R.layout.notification_list_no_item, parent) {
            override fun onBind(item: Any?) {}
        }
    }

    class ItemSpacingDecoration(private val adapter: GroupAdapter) :
            RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
        ) {
            // Offsets are computed per child from its adapter position, read through the
            // OffsetProvider interface.
            val parentPosition = parent.getChildAdapterPosition(view)
            val spaceProvider: CommunitiesManageNotificationsFragment.OffsetProvider = adapter
            outRect.bottom = spaceProvider.getBottomOffset(parentPosition)
            outRect.top = spaceProvider.getTopOffset(parentPosition)
        }
    }

    /**
     * Navigator that opens this fragment.
     */
    class CommunityPickerNavigator() : Navigator(CommunityPickerFragment::class.java)

    companion object {
        private const val FILTER = "filter"
        /**
         * Request code sent with the settings navigation and matched in onActivityResult.
         */
        private const val REQUEST_CODE_FOR_RESULT = 3
    }

}
