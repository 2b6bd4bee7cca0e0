/*
 * Every catalog piece implements this: createView builds its view under the given parent, and
 * destroy, a no-op by default, releases what the piece holds.
 */
package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** One piece of a catalog screen: makes its view, later drops it. */
interface CatalogViewHolder {
    fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View

    fun destroy() {}
}
