/*
 * Puts all four child views in one frame at once and toggles their visibility, so switching states
 * never rebuilds a view. Each view is keyed by the class of its state, and the current state's
 * class picks the one view that is visible. Every state change is also passed to the callback.
 */
package com.vk.catalog2.core.holders.containers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogVh
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.search.results.SearchResultsVh

/** Shows one of its children by state: content pager, search results, error or progress. */
class SwitchCatalogVh(
    private val viewPagerVh: ViewPagerVh,
    private val searchResultVh: SearchResultsVh,
    private val errorVh: CatalogViewHolder,
    private val progressVh: CatalogViewHolder,
    private val callback: Callback
) : CatalogVh {
    interface Callback {
        fun applyState(state: SwitchCatalogVhStateBase)
    }

    /**
     * Starts on the content pager, so createView shows the pager first.
     */
    private var state: SwitchCatalogVhStateBase = SwitchCatalogVhState
    private val views = HashMap<Class<*>, View>()

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(inflater.context)
        // The error state here is made only for its class, so any error instance later matches the
        // error view; the singleton states match by their own class.
        listOf(SwitchCatalogVhState to viewPagerVh, SwitchCatalogVhStateSearch to searchResultVh,
            SwitchCatalogVhStateError(Throwable()) to errorVh, SwitchCatalogVhStateLoading to progressVh).forEach { (s, vh) ->
            val view = vh.createView(inflater, root, savedInstanceState)
            views[s.javaClass] = view
            root.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // Applies a state set before the views existed; until createView runs, setState only
        // records the state and notifies the callback.
        show()
        return root
    }

    private fun show() = views.forEach { (type, view) -> view.visibility = if (type == state.javaClass) View.VISIBLE else View.GONE }

    fun getState() = state

    fun setState(state: SwitchCatalogVhStateBase) {
        this.state = state
        show()
        callback.applyState(state)
    }

    override fun showBlock(block: UIBlock) = viewPagerVh.showBlock(block)

    override fun destroy() {
        listOf(viewPagerVh, searchResultVh, errorVh, progressVh).forEach { it.destroy() }
    }
}
