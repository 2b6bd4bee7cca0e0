package com.vk.navigation

object NavigatorKeys {
    const val ID = "id"
    const val IDS = "ids"
    const val TITLE = "title"
}
