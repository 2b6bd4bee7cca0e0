package com.vk.webapp.delegates

import com.vk.webapp.VkUiFragment

/** What the bridges of a web app opened for an app (VkUiConnectFragment) reach it through. */
open class VkUiConnectFragmentDelegate(fragment: VkUiFragment?) : VkUiFragmentDelegate(fragment)
