/*
 * Loader for one genre's catalog that writes loaded apps back into the shared GenreCatalogs and
 * refreshes that genre's row. onLoaded ignores results whose total count is zero. Otherwise it
 * refills the stored list and notifies the row at the genre's recorded position, skipping genres
 * that have no row (-1).
 */
package com.dalsaza.lite.general.fragments;

import androidx.annotation.NonNull;

import com.vk.api.apps.CatalogLoader;
import com.vk.dto.common.data.ApiApplication;
import com.vk.dto.common.data.CatalogInfo;

import java.util.ArrayList;
import java.util.List;

class GenreCatalogLoader extends CatalogLoader {
    final int genreId;
    final GamesPageAdapter.GenreCatalogs catalogs;

    GenreCatalogLoader(GamesPageAdapter.GenreCatalogs catalogs, List<ApiApplication> apps, CatalogInfo catalogInfo, boolean isCatalogs, int genreId) {
        super(apps, catalogInfo, isCatalogs);
        this.catalogs = catalogs;
        this.genreId = genreId;
    }

    @Override
    public void onLoaded(@NonNull ArrayList<ApiApplication> items, int totalCount, boolean more) {
        if (totalCount > 0) {
            catalogs.storeGenreApps(genreId, items);

            int catalogPosition = catalogs.owner.genrePositions.get(genreId, -1);
            catalogs.notifyGenreChanged(catalogPosition, items);
        }
    }
}
