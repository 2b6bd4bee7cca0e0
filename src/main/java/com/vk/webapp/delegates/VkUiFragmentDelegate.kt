package com.vk.webapp.delegates

import com.vk.webapp.VkUiFragment

/** What a web screen's bridges reach it through. */
open class VkUiFragmentDelegate(val fragment: VkUiFragment?)
