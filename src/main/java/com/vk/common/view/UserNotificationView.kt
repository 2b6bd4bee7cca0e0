/*
 * Builds a vertical card in code holding a title, a message and a hide button. setNotification
 * stores the notice and fills both texts. setOnHideCallback stores the receiver, and the button
 * passes the stored notice to it.
 */
package com.vk.common.view

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.core.util.Screen
import com.vk.dto.common.data.UserNotification

/** Shows a notice with its title and text; its close button hands it to the hide callback. */
class UserNotificationView(context: Context) : LinearLayout(context) {
    private val title = TextView(context)
    private val message = TextView(context)
    private var notification: UserNotification? = null
    private var onHide: ((UserNotification) -> Unit)? = null

    init {
        orientation = VERTICAL
        setPadding(Screen.dp(16), Screen.dp(8), Screen.dp(16), Screen.dp(8))
        addView(title)
        addView(message)
        addView(Button(context).apply {
            setText(R.string.hide)
            // Does nothing until both a notice and a callback have been set; a later
            // setNotification changes which notice the click hands over.
            setOnClickListener { notification?.let { onHide?.invoke(it) } }
        })
    }

    fun setOnHideCallback(callback: (UserNotification) -> Unit) {
        onHide = callback
    }

    fun setNotification(notification: UserNotification) {
        this.notification = notification
        title.text = notification.title
        message.text = notification.message
    }
}
