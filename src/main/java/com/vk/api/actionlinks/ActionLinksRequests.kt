/*
 * Three API requests, each parsing the response object into its own result: a name search that
 * returns hints, a check of one link, and a paged, cursor-based listing of an owner's links.
 */
package com.vk.api.actionlinks

import com.vk.api.base.ApiRequest
import com.vk.dto.actionlinks.ActionLink
import com.vk.dto.actionlinks.ActionLinksResponse
import com.vk.dto.common.data.VKList
import com.vk.dto.search.SearchItem
import org.json.JSONObject

/** Users and communities whose name matches the query. */
class SearchGetHints(query: String, offset: Int, count: Int) : ApiRequest<VKList<SearchItem>>("search.getHints") {
    init {
        param("q", query)
        param("offset", offset)
        param("limit", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { SearchItem(it) }
}

/** Whether a link may be attached, and the link as the server knows it. */
class ActionLinksCheckLink(url: String) : ApiRequest<ActionLinksCheckLink.Result>("actionLinks.checkLink") {
    init {
        param("url", url)
    }

    class Result(val isValid: Boolean, val link: ActionLink?, val errorText: String?)

    /**
     * A missing link object leaves link null, and error_text is null both when it is JSON null and
     * when it is absent, because isNull covers both cases; a missing is_valid makes parsing throw.
     */
    override fun parse(json: JSONObject) = json.getJSONObject("response").let {
        Result(it.getBoolean("is_valid"), it.optJSONObject("link")?.let { l -> ActionLink(l) },
            if (it.isNull("error_text")) null else it.getString("error_text"))
    }
}

/** A page of an owner's links and products whose title holds the query, from the cursor. */
class ActionLinksGet(ownerId: Int, query: String?, nextFrom: String?, count: Int) : ApiRequest<ActionLinksResponse>("actionLinks.get") {
    init {
        param("owner_id", ownerId)
        param("q", query)
        param("start_from", nextFrom)
        param("count", count)
    }

    /**
     * A next_from that is JSON null or absent becomes a null cursor, and count falls back to 0
     * when absent.
     */
    override fun parse(json: JSONObject) = json.getJSONObject("response").let {
        val items = it.getJSONArray("items")
        ActionLinksResponse((0 until items.length()).map { i -> ActionLink(items.getJSONObject(i)) }, it.optInt("count"),
            if (it.isNull("next_from")) null else it.getString("next_from"))
    }
}
