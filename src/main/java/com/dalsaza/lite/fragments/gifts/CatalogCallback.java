/*
 * Receives the gift catalog response and writes it into the owning fragment. It stores the balance
 * and a copy of the categories, and passes the first notification, if any, to the adapter header.
 * It then delivers the categories through onDataLoaded and recomputes sizing after a short delay.
 * Errors go to onLoadError.
 */
package com.dalsaza.lite.fragments.gifts;

import com.vk.api.gifts.GiftsGetCatalog;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.dto.common.data.UserNotification;
import com.dalsaza.lite.ViewUtils;
import com.dalsaza.lite.api.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

class CatalogCallback extends SimpleCallback<GiftsGetCatalog.Result> {
    final GiftsCatalogFragment fragment;

    CatalogCallback(GiftsCatalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(GiftsGetCatalog.Result result) {

        fragment.giftsCount = result.giftsCount;
        fragment.categories = new ArrayList<>(result.categories);

        List<UserNotification> notifications = result.notifications;
        if (notifications != null && notifications.size() > 0)
            ((GiftsCatalogFragment.GiftsAdapter) fragment.getGridAdapter()).setNotification(result.notifications.get(0));
        else
            ((GiftsCatalogFragment.GiftsAdapter) fragment.getGridAdapter()).setNotification(null);

        fragment.onDataLoaded(result.categories);

        // Runs 30 ms later rather than inline; computeColumnCount recalculates itemHeight and
        // rowHeight and notifies the grid adapter.
        ViewUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.computeColumnCount();
            }
        }, 30L);
    }

    @Override
    public void onError(VKApiExecutionException ex) {
        fragment.onLoadError(ex);
    }
}
