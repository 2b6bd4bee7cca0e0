/*
 * Exposes the AppCompat AlertDialog builder under this object's name, adding no behaviour.
 */
package com.vk.core.dialogs.alert

import android.content.Context
import androidx.appcompat.app.AlertDialog

object VkAlertDialog {
    class Builder(context: Context) : AlertDialog.Builder(context)
}
