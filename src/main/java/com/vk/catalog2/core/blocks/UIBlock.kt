package com.vk.catalog2.core.blocks

import com.vk.dto.group.Group

/** A catalog block: a titled list of communities, or (the root) a list of such blocks. */
class UIBlock(val title: String, val items: List<Group>, val children: List<UIBlock> = emptyList())
