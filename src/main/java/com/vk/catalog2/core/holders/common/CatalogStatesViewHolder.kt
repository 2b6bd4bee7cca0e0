/*
 * Presenters and the error screen use this to switch a catalog screen between its states and to
 * report a load error.
 */
package com.vk.catalog2.core.holders.common

import com.vk.catalog2.core.holders.containers.SwitchCatalogVhStateBase

interface CatalogStatesViewHolder {
    fun setState(state: SwitchCatalogVhStateBase)
    fun getState(): SwitchCatalogVhStateBase
    fun showError(throwable: Throwable)
}
