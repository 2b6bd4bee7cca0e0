/*
 * Lists report reasons as rows. Tapping one sends a report to the API; on success it toasts and
 * closes the screen, and on failure it toasts the error and stays.
 */
package com.vk.webapp.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dalsaza.lite.R
import com.vk.api.base.ThrowableExt
import com.vk.api.users.UsersReport
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.core.util.ToastUtils
import com.vk.navigation.Navigator

/** Reports a user or a community (arguments "type", "owner_id"): the reason is picked from a list. */
class ReportFragment : SimpleScreenFragment() {
    override fun screenTitle(): CharSequence = getString(R.string.profile_report)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Row i sends REASONS[i], so the resource array must list its reasons in the same order
        // and have no more entries than REASONS.
        resources.getStringArray(R.array.profile_report_reasons).forEachIndexed { i, reason ->
            addRow(reason) {
                // A missing type reports a user; a missing owner_id reads as 0.
                UsersReport(requireArguments().getString("type") ?: "user", requireArguments().getInt("owner_id"), REASONS[i])
                    .toUiObservable().subscribe({
                        ToastUtils.showToast(R.string.profile_report_sent)
                        finish()
                    }, { ThrowableExt.toast(it) })
            }
        }
    }

    class Builder : Navigator(ReportFragment::class.java) {
        fun setType(type: String) = apply { args.putString("type", type) }
        fun setOwnerId(ownerId: Int) = apply { args.putInt("owner_id", ownerId) }
        /**
         * Returns null and opens nothing when the fragment has no context.
         */
        fun openFrom(fragment: Fragment) = fragment.context?.let { go(it) }
    }

    private companion object {
        val REASONS = arrayOf("spam", "insult", "porn")
    }
}
