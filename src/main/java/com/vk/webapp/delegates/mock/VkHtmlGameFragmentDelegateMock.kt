/*
 * Delegate with no screen, an empty game of id 0, and never a redirect.
 */
package com.vk.webapp.delegates.mock

import com.vk.dto.common.data.ApiApplication
import com.vk.webapp.delegates.VkHtmlGameFragmentDelegate

/** Stands for a game's delegate until the screen's own is set: no screen, no game. */
class VkHtmlGameFragmentDelegateMock : VkHtmlGameFragmentDelegate(null) {
    /**
     * appId therefore reads 0 through this delegate.
     */
    override val app = ApiApplication(0, "", null, true, null)

    override fun isRedirect() = false
}
