/*
 * Answers from the live game screen. The game is read from the screen's arguments on every access,
 * so requireArguments throws if the screen has none, and the cast fails if KEY_APP holds anything
 * else.
 */
package com.vk.webapp.delegates.impl

import com.vk.dto.common.data.ApiApplication
import com.vk.webapp.VkUiConnectFragment
import com.vk.webapp.delegates.VkHtmlGameFragmentDelegate

/** The delegate of a game's screen: the game it was opened with, read from its arguments. */
class VkHtmlGameFragmentDelegateImpl(private val game: VkUiConnectFragment) : VkHtmlGameFragmentDelegate(game) {
    override val app: ApiApplication
        get() = game.requireArguments().getSerializable(VkUiConnectFragment.KEY_APP) as ApiApplication

    override fun isRedirect() = game.isRedirect
}
