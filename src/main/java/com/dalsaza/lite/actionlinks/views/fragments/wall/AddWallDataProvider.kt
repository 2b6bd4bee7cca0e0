/*
 * Supplies pages of action links for the presenter's owner id and current filter query to a
 * PaginationHelper. loadData requests the first page with a null cursor, and loadSearchData
 * requests later pages from the nextFrom cursor. onNewData subscribes a NewDataObserver and hands
 * it to the presenter to track. When there is no helper, the page size falls back to 10.
 */
package com.dalsaza.lite.actionlinks.views.fragments.wall

import com.vk.dto.actionlinks.ActionLinksResponse
import com.vk.lists.PaginationHelper
import com.dalsaza.lite.actionlinks.controller.ActionLinksController
import io.reactivex.Observable

class AddWallDataProvider(
    val presenter: AddWallPresenter
) : PaginationHelper.DataProvider<ActionLinksResponse> {
  override fun loadData(helper: PaginationHelper?, refresh: Boolean): Observable<ActionLinksResponse> {
    // Cancels the presenter's previous subscription before a new first page is loaded.
    presenter.disposable?.dispose()

    return ActionLinksController.load(
        presenter.getOwnerId(),
        presenter.filter.query,
        null,
        helper?.pageSize ?: 10
    )
  }

  override fun onNewData(observable: Observable<ActionLinksResponse>?, refresh: Boolean, helper: PaginationHelper?) {
    val disposable = NewDataObserver(this, refresh, helper)

    // A null observable throws NullPointerException here.
    observable!!.subscribe(disposable)

    presenter.addDisposable(disposable)
  }

  override fun loadSearchData(nextFrom: String?, helper: PaginationHelper?): Observable<ActionLinksResponse> {
    return ActionLinksController.load(
        presenter.getOwnerId(),
        presenter.filter.query,
        nextFrom,
        helper?.pageSize ?: 10
    )
  }
}
