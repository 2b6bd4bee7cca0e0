/*
 * Turns each ActionLinksResponse into list items on the presenter's adapter. On refresh it first
 * clears the adapter. It then stores the response's nextFrom cursor on the helper so the next page
 * can be loaded.
 */
package com.dalsaza.lite.actionlinks.views.fragments.wall

import com.vk.dto.actionlinks.ActionLinksResponse
import com.vk.lists.PaginationHelper
import com.vk.log.L
import com.dalsaza.lite.actionlinks.AL
import io.reactivex.observers.DisposableObserver

class NewDataObserver(
    provider: AddWallDataProvider,
    refresh: Boolean,
    paginationHelper: PaginationHelper?
) : DisposableObserver<ActionLinksResponse>() {
  val provider = provider
  val paginationHelper = paginationHelper
  val refresh = refresh
  override fun onNext(response: ActionLinksResponse) {
    if (refresh) {
      provider.presenter.adapter.clear()
      // The hint is added only for a positive count; for example, a count of 3 puts HintItem(3) at
      // the top, while null or 0 adds nothing.
      provider.presenter.count?.toInt()?.takeIf { it > 0 }?.let { count ->
        provider.presenter.adapter.addItem(AL.HintItem(count))
      }
    }
    paginationHelper?.setNextFrom(response.nextFrom)

    val data = response.mapTo(ArrayList()) {
      when {
        // Entries whose type matches the PRODUCT value become product items, and everything else
        // becomes a link item.
        it.type == AddWall.Type.PRODUCT.value -> AL.ProductItem(it, false)
        else -> AL.LinkItem(it, false)
      }.apply {
        // A tap always dismisses the view, but the listener hears about the link only when the
        // presenter is not in selection mode.
        onAction = {
          provider.presenter.view.dismiss()
          if (!provider.presenter.isSelectionMode()) {
            provider.presenter.listener?.onLinkSelected(it)
          }
        }
      }
    }
    // An empty page calls showEmpty even when it is not a refresh.
    if (data.isNotEmpty()) {
      provider.presenter.view.showContent()
      provider.presenter.adapter.appendItems(data)
    } else {
      provider.presenter.showEmpty()
    }
  }

  /**
   * Errors are only logged and the list is left as it was.
   */
  override fun onError(e: Throwable) {
    L.error(e)
  }

  override fun onComplete() {
  }
}
