/*
 * Gives fragment screens shortcuts to finish their host activity and set its result, which do
 * nothing while the fragment has no activity. It also keeps a main-thread handler for delayed
 * work.
 */
package com.vk.core.fragments

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment

/** Base of the fragment screens that the Navigator opens in their own host activity. */
open class BaseFragment : Fragment() {
    private val handler = Handler(Looper.getMainLooper())

    fun finish() {
        activity?.finish()
    }

    fun setResult(resultCode: Int) {
        activity?.setResult(resultCode)
    }

    fun setResult(resultCode: Int, data: Intent?) {
        activity?.setResult(resultCode, data)
    }

    fun postDelayed(action: () -> Unit, delayMillis: Long) {
        handler.postDelayed(action, delayMillis)
    }

    /** The host calls this first on a back press; true means the fragment handled it. */
    open fun onBackPressed(): Boolean = false

    override fun onDestroy() {
        // Drops every pending delayed action, so none runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
