package com.dalsaza.lite

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.vk.core.fragments.BaseFragment
import com.vk.navigation.Navigator

/**
 * Hosts a screen that opens further screens in place (openFragment): each goes on top of the
 * previous one, and back returns to it. Started by a Navigator that its Configurator set up.
 */
class TabletDialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(FragmentWrapperActivity.KEY_FRAGMENT)!!)
            fragment.arguments = intent.getBundleExtra(FragmentWrapperActivity.KEY_ARGS)
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        }
    }

    fun openFragment(fragmentClass: Class<out Fragment>, args: Bundle) {
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass.name)
        fragment.arguments = args
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit()
    }

    /** Closes the screen on top: the one below it shows again, or the activity ends. */
    fun closeFragment() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content)
        if ((fragment as? BaseFragment)?.onBackPressed() != true) super.onBackPressed()
    }

    /** Makes a Navigator open its screen in this activity. */
    class Configurator {
        fun configure(navigator: Navigator) {
            navigator.hostActivity = TabletDialogActivity::class.java
        }
    }
}
