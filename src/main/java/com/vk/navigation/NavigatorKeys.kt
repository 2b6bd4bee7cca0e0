package com.vk.navigation

object NavigatorKeys {
    const val ID = "id"
    const val TITLE = "title"
    const val USER_ID = "user_id"
}
