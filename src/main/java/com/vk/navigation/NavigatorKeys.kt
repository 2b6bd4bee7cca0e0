/*
 * Shared argument keys, so the code that writes a bundle and the code that reads it agree.
 */
package com.vk.navigation

object NavigatorKeys {
    const val ID = "id"
    const val IDS = "ids"
    const val TITLE = "title"
    const val USER_IDS = "user_ids"
    const val DIALOG = "dialog"
    const val USER_ID = "user_id"
}
