/*
 * Reads a page's items into Articles, keeping the server's count as the list's total.
 */
package com.vk.dto.articles

import com.vk.dto.common.data.VKList
import org.json.JSONObject

/** A page of an owner's published articles. */
class ArticleListContainer(json: JSONObject) {
    val articles = VKList(json) { Article(it) }
}
