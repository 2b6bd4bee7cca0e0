/*
 * Supplies the one view that covers a web app while it loads.
 */
package com.vk.webapp.loaders

import android.view.View

/** The view shown over a web app until its content has loaded. */
interface ILoader {
    fun getView(): View
}
