/*
 * Confirming the bottom-sheet dialog opens either the chat with peerId or the calls security page
 * in a web view, chosen by useWebView.
 */
package com.vk.voip

import android.content.Context

import com.vk.common.links.LinkProcessor
import com.vk.common.view.dialogs.ConfirmationBottomSheetDialog
import com.vk.core.util.LangUtils
import com.vk.im.ui.bridges.ImBridgeProvider

class SecurityDialogCallback(private val useWebView: Boolean, private val context: Context, private val peerId: Int) : ConfirmationBottomSheetDialog.Callback {
    override fun onConfirm() {
        if (!useWebView) {
            ImBridgeProvider.get().chats().openDialog(context, peerId, entryPoint = "voip")
            return
        }
        // The link carries the current language as a query parameter.
        LinkProcessor.open(context, "vk.com/calls?page=security&web_view=1&lang=${LangUtils.currentLanguage()}")
    }
}
