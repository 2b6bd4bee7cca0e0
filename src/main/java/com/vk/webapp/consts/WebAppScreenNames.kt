/*
 * Ids of the built-in web apps and their addresses on the web app host from the current settings.
 */
package com.vk.webapp.consts

import com.vk.bridges.AuthBridge

/** The built-in web apps and where they live. */
class WebAppScreenNames {
    enum class AppIds(private val id: Int) {
        APP_ID_VK_PAY(6217559),
        APP_ID_EXPERT_CARD(7171491);

        fun getId() = id
    }

    companion object {
        @JvmStatic
        fun getAppUrl(app: AppIds) = "https://${AuthBridge.get().getSettings().getWebAppHost()}/app${app.getId()}"
    }
}
