package com.vk.api.narratives

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.narratives.Narrative
import org.json.JSONObject

class NarrativesGetFromOwner(ownerId: Int, count: Int) : ApiRequest<VKList<Narrative>>("narratives.getFromOwner") {
    init {
        param("owner_id", ownerId)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { Narrative(it) }
}
