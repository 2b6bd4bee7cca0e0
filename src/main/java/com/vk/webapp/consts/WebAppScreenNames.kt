package com.vk.webapp.consts

import com.dalsaza.lite.R
import com.vk.core.util.AppContextHolder

class WebAppScreenNames {
    object AppIds {
        const val APP_ID_EXPERT_CARD = 7171491
    }

    companion object {
        /** The mini app's page on the API host. */
        fun getAppUrl(appId: Int) = AppContextHolder.context.getString(R.string.api_host) + "/app" + appId
    }
}
