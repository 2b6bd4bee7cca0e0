/*
 * Shows an edit box filled with the current short address, plus a save button. Saving sends the
 * trimmed text through AccountSaveScreenName. On success the value the call returns is set as the
 * result and the screen closes; on failure a toast shows the error and the screen stays open.
 */
package com.dalsaza.lite.general.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.dalsaza.lite.R
import com.vk.api.account.AccountSaveScreenName
import com.vk.api.base.ThrowableExt
import com.vk.core.fragments.SimpleScreenFragment

/** Sets the account's short address (argument "domain"); the saved one returns as "new_domain". */
class SettingsDomainFragment : SimpleScreenFragment() {
    override fun screenTitle(): CharSequence = getString(R.string.profile_short_address)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = EditText(requireContext()).apply {
            setText(requireArguments().getString("domain"))
            setHint(R.string.profile_short_address)
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the box spans the width, and the button
        // wraps its text.
        content.addView(input, -1, -2)
        content.addView(Button(requireContext()).apply {
            setText(R.string.profile_save)
            setOnClickListener {
                // Each tap starts a new request, and the result carries the value the call emits
                // rather than the typed text.
                AccountSaveScreenName(input.text.toString().trim()).toUiObservable().subscribe({ saved ->
                    setResult(Activity.RESULT_OK, Intent().putExtra("new_domain", saved))
                    finish()
                }, { ThrowableExt.toast(it) })
            }
        }, -2, -2)
    }
}
