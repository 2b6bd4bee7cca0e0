/*
 * Fetches up to count topics of a community board; the response object goes to VKList, with a
 * mapper that builds one BoardTopic per item.
 */
package com.vk.api.board

import com.vk.api.base.ApiRequest
import com.vk.dto.board.BoardTopic
import com.vk.dto.common.data.VKList
import org.json.JSONObject

class BoardGetTopics(groupId: Int, count: Int) : ApiRequest<BoardGetTopics.Result>("board.getTopics") {
    class Result(val topics: VKList<BoardTopic>)

    init {
        param("group_id", groupId)
        param("count", count)
    }

    override fun parse(json: JSONObject) = Result(VKList(json.getJSONObject("response")) { BoardTopic(it) })
}
