package com.vk.navigation

import android.os.Bundle

/** What a host activity does for its screens beyond showing them. */
interface NavigationDelegate {
    /** Starts the app anew from its main screen, dropping every open screen. */
    fun restart(args: Bundle?)
}

interface NavigationDelegateProvider {
    fun getNavigationDelegate(): NavigationDelegate
}
