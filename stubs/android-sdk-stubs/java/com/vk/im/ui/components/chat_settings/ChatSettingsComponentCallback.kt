// Stand-in for the messaging UI module's chat settings callback (not served): what the screen's host does.
package com.vk.im.ui.components.chat_settings

import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogMembersList

interface ChatSettingsComponentCallback {
    fun openCurrentDialog()

    fun openDialog(dialog: DialogExt)

    fun onMembersSelected(members: DialogMembersList)

    fun onTitleEdited(title: String)

    fun clearTitle()

    fun selectAvatarByCamera()

    fun selectAvatarFromGallery()
}
