/*
 * Inflates a row whose button opens the system notification settings through NotificationHelper.
 * The click listener is set once at construction, so the holder needs no binding.
 */
package com.vk.notifications.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.extensions.setChildClickListener
import com.vk.pushes.helpers.NotificationHelper
import com.dalsaza.lite.R

class EnableSystemNotificationHolder(parent: ViewGroup)
    : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_enable_system_notifications, parent, false)) {

    init {
        itemView.setChildClickListener(R.id.button) {
            NotificationHelper.openSystemSettings(itemView.context)
        }
    }
}
