/*
 * Loads the catalog once per load call and shows the result in the holder given last; reload
 * repeats the load with that same holder and does nothing before the first load.
 */
package com.vk.catalog2.core.presenters

import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.holders.common.CatalogStatesViewHolder
import com.vk.catalog2.core.holders.common.CatalogVh
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhState
import common.rx.bus.RxBus
import io.reactivex.disposables.Disposable

/** Loads the whole catalog into a view holder, which then shows its content (or the error). */
class CatalogCatalogPresenter(private val configuration: CatalogConfiguration, private val eventsBus: RxBus, private val sectionId: String?) {
    private var vh: CatalogVh? = null
    private var loading: Disposable? = null

    fun load(vh: CatalogVh) {
        this.vh = vh
        // Disposing the previous load keeps a slower, earlier result from reaching the holder
        // after a newer one.
        loading?.dispose()
        loading = configuration.loadCatalog().subscribe({
            vh.showBlock(it)
            (vh as? CatalogStatesViewHolder)?.setState(SwitchCatalogVhState)
        }, { (vh as? CatalogStatesViewHolder)?.showError(it) })
    }

    fun reload() {
        vh?.let { load(it) }
    }
}
