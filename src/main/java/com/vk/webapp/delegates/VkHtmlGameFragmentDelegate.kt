/*
 * Subclasses supply the game and the redirect answer. appId is read through app on every access,
 * and isInternalLink is a mutable flag left to whoever follows the game's links.
 */
package com.vk.webapp.delegates

import com.vk.dto.common.data.ApiApplication
import com.vk.webapp.VkUiFragment

/** What a game's screen and bridge share: the game, and what the last navigation was. */
abstract class VkHtmlGameFragmentDelegate(fragment: VkUiFragment?) : VkUiConnectFragmentDelegate(fragment) {
    abstract val app: ApiApplication

    val appId: Int
        get() = app.id

    /** Whether the last link the game followed was on the app's own hosts. */
    var isInternalLink = false

    abstract fun isRedirect(): Boolean
}
