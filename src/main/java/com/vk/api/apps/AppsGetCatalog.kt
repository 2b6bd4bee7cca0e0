/*
 * Sends the catalog's filter type name in lowercase, plus the genre id, which is null when the
 * catalog has no genre. The page of apps is parsed through VKList.
 */
package com.vk.api.apps

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.common.data.CatalogInfo
import com.vk.dto.common.data.VKList
import org.json.JSONObject

/** A page of the apps a catalog lists. */
class AppsGetCatalog(info: CatalogInfo, offset: Int, count: Int) : ApiRequest<VKList<ApiApplication>>("apps.getCatalog") {
    init {
        param("filter", info.filterType.name.lowercase())
        param("genre_id", info.genre?.id)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { ApiApplication(it) }
}
