/*
 * Fetches the first page of a catalog once and hands it to the subclass through onLoaded.
 */
package com.vk.api.apps

import com.vk.dto.common.data.ApiApplication
import com.vk.dto.common.data.CatalogInfo
import io.reactivex.disposables.Disposable

/**
 * The apps of a catalog, starting with those already known; load() fetches the first page once,
 * and each page goes to onLoaded.
 */
abstract class CatalogLoader(val apps: List<ApiApplication>, val info: CatalogInfo, private val isCatalogs: Boolean) {
    /**
     * The first load() sets this and nothing clears it, so every later load() returns at once.
     */
    private var request: Disposable? = null

    constructor(titleRes: Int, apps: List<ApiApplication>, filterType: CatalogInfo.FilterType, source: String) :
        this(apps, CatalogInfo(titleRes, filterType, source), false)

    abstract fun onLoaded(items: ArrayList<ApiApplication>, totalCount: Int, more: Boolean)

    fun load() {
        if (request != null) return
        // more is true when the page's total exceeds the items received, e.g. a total of 45 with
        // 20 items.
        request = AppsGetCatalog(info, 0, PAGE).toObservable().subscribe({ onLoaded(it, it.total, it.total > it.size) }, {})
    }

    companion object {
        const val PAGE = 20
    }
}
