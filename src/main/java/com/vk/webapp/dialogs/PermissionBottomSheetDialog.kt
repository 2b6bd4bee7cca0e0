/*
 * Builds confirmation sheets for the email and location permission prompts; each factory fills the
 * base sheet's title, text and allow and deny labels.
 */
package com.vk.webapp.dialogs

import android.content.Context
import android.os.Bundle
import com.dalsaza.lite.R
import com.vk.common.view.dialogs.ConfirmationBottomSheetDialog

/** Asks the user whether a web app may have their email or location. */
class PermissionBottomSheetDialog : ConfirmationBottomSheetDialog() {
    companion object {
        /**
         * The strings are resolved with the given context at creation and stored as plain text in
         * the arguments, so a recreated sheet shows the same words without needing a context.
         */
        private fun create(context: Context, title: Int, text: Int) = PermissionBottomSheetDialog().apply {
            arguments = Bundle().apply {
                putString(KEY_TITLE, context.getString(title))
                putString(KEY_TEXT, context.getString(text))
                putString(KEY_POSITIVE, context.getString(R.string.vk_apps_allow))
                putString(KEY_NEGATIVE, context.getString(R.string.vk_apps_deny))
            }
        }

        @JvmStatic
        fun forEmail(context: Context) = create(context, R.string.vk_apps_permission_title_email, R.string.vk_apps_permission_text_email)

        @JvmStatic
        fun forGeo(context: Context) = create(context, R.string.vk_apps_permission_title_location, R.string.vk_apps_permission_text_location)
    }
}
