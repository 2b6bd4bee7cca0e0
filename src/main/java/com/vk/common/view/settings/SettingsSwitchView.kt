/*
 * Lays out a title that takes the spare width beside a switch, and a tap anywhere on the row
 * toggles the switch while it is enabled. The switch's own listener forwards changes to the
 * caller's listener. Changes made through setChecked are not forwarded, because that method raises
 * a flag for the length of the change.
 */
package com.vk.common.view.settings

import android.content.Context
import android.view.Gravity
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.vk.core.util.Screen

/** A settings row: a title and a switch. Only the user's toggles reach the listener. */
class SettingsSwitchView(context: Context) : LinearLayout(context) {
    private val title = TextView(context)
    private val switch = SwitchCompat(context)
    private var listener: CompoundButton.OnCheckedChangeListener? = null
    private var settingProgrammatically = false

    init {
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switch)
        switch.setOnCheckedChangeListener { button, isChecked ->
            if (!settingProgrammatically) listener?.onCheckedChanged(button, isChecked)
        }
        setOnClickListener { if (switch.isEnabled) switch.toggle() }
    }

    fun setTitle(text: CharSequence) {
        title.text = text
    }

    fun setChecked(checked: Boolean) {
        // The switch calls its listener synchronously inside the isChecked assignment, so the flag
        // is already up when the check runs, and it is cleared right after.
        settingProgrammatically = true
        switch.isChecked = checked
        settingProgrammatically = false
    }

    fun setButtonEnabled(enabled: Boolean) {
        switch.isEnabled = enabled
    }

    fun setOnCheckedChangesListener(listener: CompoundButton.OnCheckedChangeListener) {
        this.listener = listener
    }
}
