package com.vk.webapp.bridges

import com.vk.webapp.delegates.VkUiFragmentDelegate

/** A bridge of a screen reached through its delegate; screens add their own page calls to it. */
open class UiFragmentAndroidBridge(delegate: VkUiFragmentDelegate) : AndroidBridge(delegate.fragment)
