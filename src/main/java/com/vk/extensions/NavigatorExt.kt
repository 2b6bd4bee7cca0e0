/*
 * Lets Java call configure from NavigatorExt; both functions hand the navigator to the
 * configurator the same way.
 */
@file:JvmName("NavigatorExt")

package com.vk.extensions

import com.dalsaza.lite.TabletDialogActivity
import com.vk.navigation.Navigator

fun configure(navigator: Navigator, configurator: TabletDialogActivity.Configurator) = configurator.configure(navigator)

fun Navigator.applyConfigurator(configurator: TabletDialogActivity.Configurator) = configurator.configure(this)
