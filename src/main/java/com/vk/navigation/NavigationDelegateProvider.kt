/*
 * Implemented by whatever can hand out the host's NavigationDelegate.
 */
package com.vk.navigation

interface NavigationDelegateProvider {
    fun getNavigationDelegate(): NavigationDelegate
}
