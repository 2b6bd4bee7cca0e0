/*
 * Builds the communities catalog screen: a hiding toolbar with a search field and a tab strip sits
 * above a switcher that shows the paged catalog, search results, an error view or a progress view.
 * Every state change goes through setState, which forwards to the switcher only when the state
 * differs. The switcher gets this object as its callback, and applyState reacts to each new state
 * by toggling the tabs, the search field and keyboard focus, and by reporting search mode to
 * analytics. createView starts the flow: it enters the loading state at once and posts the first
 * catalog load onto the new view.
 */
package com.vk.profile.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.bridges.AuthBridge
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.api.SearchRequestFactory
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogStatesViewHolder
import com.vk.catalog2.core.holders.common.CatalogVh
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.common.ErrorStateVh
import com.vk.catalog2.core.holders.common.HidingToolbarVh
import com.vk.catalog2.core.holders.common.OnConfigurationChangeListener
import com.vk.catalog2.core.holders.common.ProgressVh
import com.vk.catalog2.core.holders.containers.SwitchCatalogVh
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhState
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhStateBase
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhStateError
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhStateLoading
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhStateSearch
import com.vk.catalog2.core.holders.containers.TabLayoutVh
import com.vk.catalog2.core.holders.containers.VerticalListVh
import com.vk.catalog2.core.holders.containers.ViewPagerVh
import com.vk.catalog2.core.holders.headers.CatalogSearchQueryViewHolder
import com.vk.catalog2.core.holders.headers.MilkshakeSearchQueryVh
import com.vk.catalog2.core.holders.headers.SearchQueryVh
import com.vk.catalog2.core.presenters.CatalogCatalogPresenter
import com.vk.catalog2.core.presenters.CatalogReorderingPresenter
import com.vk.catalog2.core.presenters.CatalogSectionPresenter
import com.vk.catalog2.core.search.results.SearchResultsVh
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.ToastUtils
import com.vk.core.utils.VoiceUtils
import com.vk.lists.PaginationHelper
import com.vk.navigation.NavigatorKeys
import com.vk.profile.R
import com.vk.webapp.fragments.CommunityCreationFragment

import java.util.Locale

class CommunitiesCatalogVh(
    configuration: CatalogConfiguration,
    private val fragment: FragmentImpl,
    private val entryParams: CatalogEntryPointParams
) : CatalogVh,
    OnConfigurationChangeListener,
    SwitchCatalogVh.Callback,
    CatalogStatesViewHolder {

    private val viewPagerVh = ViewPagerVh(configuration, entryParams)
    private val tabLayoutVh = TabLayoutVh(viewPagerVh)
    private val presenter = CatalogCatalogPresenter(configuration, entryParams.eventsBus(), null)
    /**
     * Read once on first access, so later changes to the fragment's arguments are not seen here.
     */
    private val arguments: Bundle? by lazy { fragment.arguments }
    private val searchRequestFactory: CatalogGetGroupsSearchRequestFactory = CatalogGetGroupsSearchRequestFactory(configuration.requestParams())
    /**
     * The error view's retry action reloads the whole catalog through the main presenter.
     */
    private val errorVh = ErrorStateVh(this) { presenter.reload() }
    /**
     * Must be initialized before switchVh, which receives it directly; properties initialize in
     * declaration order.
     */
    private val searchResultsVh = createSearchResults(configuration, searchRequestFactory, entryParams)
    private val searchQueryVh: CatalogSearchQueryViewHolder = MilkshakeSearchQueryVh(
        SearchQueryVh(
            hint = com.vk.stickers.R.string.search_groups_hint,
            searchListener = {
                if (fragment.isResumed) {
                    setState(SwitchCatalogVhStateSearch)
                    searchResultsVh.search(it)
                }
            },
            backButtonListener = {
                if (handleBack().not()) {
                    fragment.finish()
                }
                true
            },
            onLensButtonClicked = {
                if (VoiceUtils.isVoiceSearchAvailable()) {
                    setState(SwitchCatalogVhStateSearch)
                    VoiceUtils.startVoiceSearch(fragment)
                } else ToastUtils.show(com.vk.profile.R.string.no_mic_permission)
            },
            queryFormatter = {
                it.toLowerCase(Locale.getDefault()).trim()
            },
            refreshListener = { query ->
                searchResultsVh.search(query)
                entryParams.analyticsHelper()?.trackSearchQuery(query)
            }
        )
    )

    private val progressVh = ProgressVh()
    private val switchVh = SwitchCatalogVh(
        viewPagerVh = viewPagerVh,
        searchResultVh = searchResultsVh,
        errorVh = errorVh,
        progressVh = progressVh,
        callback = this@CommunitiesCatalogVh
    )
    /**
     * The search field and tabs collapse together as switchVh scrolls.
     */
    private val hidingToolbarVh = HidingToolbarVh(
        contentVhs = listOf<CatalogViewHolder>(searchQueryVh, tabLayoutVh),
        nestedScrollingChild = switchVh
    )

    /**
     * Called during property initialization, so it works only from its parameters and never reads
     * this class's fields, some of which are not yet set.
     */
    private fun createSearchResults(
        configuration: CatalogConfiguration,
        searchRequestFactory: SearchRequestFactory,
        entryParams: CatalogEntryPointParams
    ): SearchResultsVh {
        val reorderingPresenter = CatalogReorderingPresenter(entryParams.eventsBus())
        val presenter = CatalogSectionPresenter(
            searchRequestFactory,
            configuration.uiBlockViewFactory(),
            entryParams,
            reorderingPresenter,
            false,
            null
        )
        // The same section presenter drives pagination, the results list and the search results
        // holder.
        val paginationHelperBuilder = PaginationHelper.createBuilder(presenter)
        val verticalListVh = VerticalListVh(
            configuration = configuration,
            paginationBuilder = paginationHelperBuilder,
            presenter = presenter,
            entryParams = entryParams,
            contentVhLayoutRes = R.layout.catalog_searchresults
        )

        return SearchResultsVh(
            searchRequestFactory = searchRequestFactory,
            searchResultsPresenter = presenter,
            searchResultsListVh = verticalListVh,
            focusOnEmptyResults = true
        )
    }

    // True when the arguments name an owner other than the signed-in user.
    private fun isOtherUserCommunities(): Boolean {
        // A missing argument bundle or key yields 0. Example: USER_ID 7 with signed-in user 5
        // gives true; USER_ID 5 with user 5, or 0, gives false.
        val ownerId = arguments?.getInt(NavigatorKeys.USER_ID) ?: 0
        return ownerId > 0 &&
            arguments?.let { it.getInt(NavigatorKeys.USER_ID) == AuthBridge.instance().userId() } != true
    }

    override fun createView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = hidingToolbarVh.createView(inflater, parent, savedInstanceState)
        // The create-community action button appears only on the viewer's own list.
        if (!isOtherUserCommunities()) {
            val iconId = if (MilkshakeHelper.isEnabled()) R.drawable.vk_icon_add_users_outline_responsive_16 else R.drawable.vk_icon_add_24
            searchQueryVh.setActionButton(iconId, R.string.create_community)
            searchQueryVh.setActionButtonListener {
                CommunityCreationFragment.Builder().open(fragment)
            }
        }
        // The load is posted so it runs after this method returns; the loading state below is
        // therefore set before any result arrives.
        view.post { presenter.load(this) }
        setState(SwitchCatalogVhStateLoading)
        return view
    }

    fun getSearchQueryVh(): CatalogSearchQueryViewHolder = searchQueryVh

    /**
     * Returns true only when it consumed the back press by leaving search for the plain catalog
     * state.
     */
    fun handleBack(): Boolean {
        return if (switchVh.getState() is SwitchCatalogVhStateSearch) {
            setState(SwitchCatalogVhState)
            true
        } else false
    }

    override fun destroy() {
        hidingToolbarVh.destroy()
    }

    override fun showBlock(block: UIBlock) {
        hidingToolbarVh.showBlock(block)
    }

    /**
     * Both range methods defer to the CatalogVh default implementations rather than the toolbar.
     */
    override fun showBlockAt(block: UIBlock, index: Int) {
        super<CatalogVh>.showBlockAt(block, index)
    }

    override fun showBlockRange(block: UIBlock, startIndex: Int, endIndex: Int) {
        super<CatalogVh>.showBlockRange(block, startIndex, endIndex)
    }

    override fun setState(state: SwitchCatalogVhStateBase) {
        // Skips the switcher when the state is unchanged, so applyState and its analytics call do
        // not repeat.
        if (switchVh.getState() == state) return
        switchVh.setState(state)
    }

    override fun showError(throwable: Throwable) {
        setState(SwitchCatalogVhStateError(throwable))
    }

    override fun applyState(state: SwitchCatalogVhStateBase) {
        val isSearching = state is SwitchCatalogVhStateSearch
        // Leaving search clears the field's focus and hides the keyboard after a 50 ms delay.
        if (isSearching.not()) {
            searchQueryVh.searchView()?.apply {
                resetQueryFocus()
                hideKeyboardDelayed(50L)
            }
        }
        tabLayoutVh.apply {
            // Tabs show only in the plain catalog state, not while searching, loading or failed.
            if (state is SwitchCatalogVhState) {
                show()
            } else hide()
        }
        searchQueryVh.apply {
            // The search field hides only on error and stays disabled while loading.
            if (state is SwitchCatalogVhStateError) hide()
            else show()
            searchView()?.setEnabled(state !is SwitchCatalogVhStateLoading)
        }
        entryParams.analyticsHelper()?.trackSearchMode(isSearching)
    }

    override fun getState(): SwitchCatalogVhStateBase = switchVh.getState()

    override fun pause() {
        hidingToolbarVh.pause()
    }

    /**
     * The query goes to the catalog pages, not to the search results holder.
     */
    override fun setQuery(query: String) {
        viewPagerVh.setQuery(query)
    }
}
