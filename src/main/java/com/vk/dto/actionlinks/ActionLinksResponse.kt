package com.vk.dto.actionlinks

/** A page of an owner's links, the owner's link count and the cursor of the next page (none at the end). */
class ActionLinksResponse(links: List<ActionLink>, val count: Int, val nextFrom: String?) : ArrayList<ActionLink>(links)
