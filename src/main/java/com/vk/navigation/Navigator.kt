/*
 * Builds an Intent for hostActivity that carries the fragment's class name and the args bundle,
 * then starts it directly or for a result. Subclass init blocks and callers fill args before
 * calling go, open or one of the ...ForResult methods, because the bundle is put into the intent
 * at the moment the intent is built.
 */
package com.vk.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dalsaza.lite.FragmentWrapperActivity

/** Opens a fragment screen with its arguments in the activity that hosts fragment screens. */
open class Navigator(private val fragmentClass: Class<out Fragment>) {
    @JvmField
    val args = Bundle()

    fun getArgs() = args

    /** The activity that hosts the screen; a configurator may name another one. */
    var hostActivity: Class<out Activity> = FragmentWrapperActivity::class.java

    constructor(fragmentClass: Class<out Fragment>, args: Bundle) : this(fragmentClass) {
        // The entries of the given bundle are copied in with putAll, so keys added to it later do
        // not reach this Navigator.
        this.args.putAll(args)
    }

    fun intent(context: Context): Intent = Intent(context, hostActivity)
        .putExtra(FragmentWrapperActivity.KEY_FRAGMENT, fragmentClass.name)
        .putExtra(FragmentWrapperActivity.KEY_ARGS, args)

    fun go(context: Context) {
        val intent = intent(context)
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * A null context opens nothing.
     */
    fun open(context: Context?) {
        context?.let { go(it) }
    }

    /** The result comes back to the fragment's onActivityResult with this request code. */
    fun startForResult(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(intent(fragment.requireContext()), requestCode)
    }

    fun forResult(fragment: Fragment, requestCode: Int) = startForResult(fragment, requestCode)

    fun openForResult(fragment: Fragment, requestCode: Int) = startForResult(fragment, requestCode)


    fun open(fragment: Fragment) = go(fragment.requireContext())
}
