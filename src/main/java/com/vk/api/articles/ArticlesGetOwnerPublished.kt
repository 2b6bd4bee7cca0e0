/*
 * Fetches up to count published articles of an owner and wraps the response object in an
 * ArticleListContainer.
 */
package com.vk.api.articles

import com.vk.api.base.ApiRequest
import com.vk.dto.articles.ArticleListContainer
import org.json.JSONObject

class ArticlesGetOwnerPublished(ownerId: Int, count: Int) : ApiRequest<ArticleListContainer>("articles.getOwnerPublished") {
    init {
        param("owner_id", ownerId)
        param("count", count)
    }

    override fun parse(json: JSONObject) = ArticleListContainer(json.getJSONObject("response"))
}
