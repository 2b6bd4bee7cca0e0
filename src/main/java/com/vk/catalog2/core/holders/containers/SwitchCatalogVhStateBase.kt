/*
 * Each case selects one child of the switching view holder; only the error case carries data, the
 * throwable that caused it.
 */
package com.vk.catalog2.core.holders.containers

/** What a catalog screen shows: its content, search results, an error or loading. */
sealed class SwitchCatalogVhStateBase

object SwitchCatalogVhState : SwitchCatalogVhStateBase()

object SwitchCatalogVhStateLoading : SwitchCatalogVhStateBase()

object SwitchCatalogVhStateSearch : SwitchCatalogVhStateBase()

class SwitchCatalogVhStateError(val throwable: Throwable) : SwitchCatalogVhStateBase()
