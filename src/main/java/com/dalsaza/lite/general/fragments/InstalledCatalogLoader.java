/*
 * Loader for the installed-apps catalog. On a load with a nonzero total it replaces
 * GenreCatalogs.installedApps with the loaded list itself, not a copy, and refreshes the My Games
 * row at the adapter's recorded position. An empty result keeps the previous list.
 */
package com.dalsaza.lite.general.fragments;

import androidx.annotation.NonNull;

import com.vk.api.apps.CatalogLoader;
import com.vk.dto.common.data.ApiApplication;
import com.vk.dto.common.data.CatalogInfo;

import java.util.ArrayList;
import java.util.List;

class InstalledCatalogLoader extends CatalogLoader {

    final GamesPageAdapter.GenreCatalogs catalogs;

    InstalledCatalogLoader(GamesPageAdapter.GenreCatalogs catalogs, int catalogName, List<ApiApplication> apps, CatalogInfo.FilterType filterType, String sourceType) {
        super(catalogName, apps, filterType, sourceType);
        this.catalogs = catalogs;
    }

    @Override
    public void onLoaded(@NonNull ArrayList<ApiApplication> items, int totalCount, boolean more) {
        if (totalCount > 0) {
            catalogs.installedApps = items;
            catalogs.notifyGenreChanged(catalogs.owner.myGamesPosition, items);
        }
    }

}
