/*
 * Turns a loaded GamesPage into the rows of a sectioned RecyclerView list and keeps those rows in
 * step as apps, requests and catalogs change. updateData builds one field per section (requests,
 * banners, My Games, feed, recommended, achievement, genres). rebuildItems then flattens those
 * fields in a fixed order into the adapter's items and records where the My Games row and each
 * genre row landed. GenreCatalogs is shared state for those rows: it holds the installed-app list
 * and per-genre app lists and hands out catalog loaders. GenreCatalogLoader and
 * InstalledCatalogLoader write their results back into it and refresh just the affected row
 * through the recorded positions. The section builders read this.data, so data must be set before
 * they run, and section changes reach the screen only on the next rebuildItems.
 */
package com.dalsaza.lite.general.fragments;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.api.apps.AppsGetGamesPage.AchievementInfo;
import com.vk.api.apps.AppsGetGamesPage.GamesPage;
import com.vk.api.apps.CatalogLoader;
import com.vk.core.ui.MilkshakeProvider;
import com.vk.core.util.Screen;
import com.vk.dto.common.data.ApiApplication;
import com.vk.dto.common.data.CatalogInfo;
import com.vk.dto.games.GameGenre;
import com.vk.dto.games.GameRequest;
import com.vk.navigation.Navigator;
import com.dalsaza.lite.R;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.general.fragments.GamesFragment.BannerListener;
import com.dalsaza.lite.general.fragments.GamesFragment.HolderCallback;
import com.dalsaza.lite.ui.adapters.holders.BackgroundHolder;
import com.dalsaza.lite.ui.drawables.RequestBgDrawable;
import com.dalsaza.lite.ui.holder.RecyclerHolder;
import com.dalsaza.lite.ui.holder.RecyclerSectionAdapter;
import com.dalsaza.lite.ui.holder.RecyclerSectionAdapter.SectionItem;
import com.dalsaza.lite.ui.holder.gamepage.GameAppHolder;
import com.dalsaza.lite.ui.holder.gamepage.GameBannersHolder;
import com.dalsaza.lite.ui.holder.gamepage.GameFeedHolder;
import com.dalsaza.lite.ui.holder.gamepage.GameInviteHolder;
import com.dalsaza.lite.ui.holder.gamepage.GameSectionTitle;
import com.dalsaza.lite.ui.holder.gamepage.GameSectionTitle.SectionTitleItem;
import com.dalsaza.lite.ui.holder.gamepage.GameStickerAchievementHolder;
import com.dalsaza.lite.ui.holder.gamepage.GamesGenreHolder;
import com.dalsaza.lite.ui.holder.gamepage.GamesGenreHolder.GenreItem;
import com.dalsaza.lite.ui.holder.gamepage.MyGamesSectionHolder;
import com.dalsaza.lite.ui.holder.gamepage.MyGamesSectionHolder.MyGamesItem;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GamesPageAdapter extends RecyclerSectionAdapter implements MilkshakeProvider {
    @NonNull
    private final String refer;
    @NonNull
    private final BannerListener bannerListener;
    @NonNull
    private final HolderCallback holderCallback;
    @NonNull
    private final CompositeDisposable disposables;
    /**
     * Maps a genre id to the adapter position of that genre's row; refilled by every rebuildItems
     * and read by GenreCatalogLoader, which treats a missing id as -1.
     */
    final SparseIntArray genrePositions = new SparseIntArray();
    /**
     * Adapter position of the My Games row, or -1 when rebuildItems placed none;
     * notifyGenreChanged skips -1.
     */
    int myGamesPosition = -1;
    private ArrayList<SectionItem> requestsSection = null;
    private SectionItem achievementSection = null;
    private SectionItem myGamesSection = null;
    private SectionItem bannersSection = null;
    private ArrayList<SectionItem> feedSection = null;
    private List<SectionItem> recommendedSection = null;
    private List<SectionItem> genresSection = null;
    /**
     * Created once by obtainCatalogs and reset on later updates, so loaders created earlier still
     * point at the same instance.
     */
    private GenreCatalogs catalogs;
    private GamesPage data = null;

    @Nullable
    GamesPage getData() {
        return data;
    }

    GamesPageAdapter(@NonNull String refer, @NonNull BannerListener bannersListener, @NonNull HolderCallback holderCallback, @NonNull CompositeDisposable disposables) {
        this.refer = refer;
        this.bannerListener = bannersListener;
        this.holderCallback = holderCallback;
        this.disposables = disposables;
    }

    /**
     * Reuses the existing GenreCatalogs when there is one: reset swaps in the new installed list
     * and genre lists instead of creating a new object.
     */
    private @NonNull
    GenreCatalogs obtainCatalogs(@NonNull Context context,
                                                      @NonNull List<ApiApplication> apps,
                                                      @NonNull SparseArray<List<ApiApplication>> catalogsSparse) {
        if (catalogs == null) {
            catalogs = new GenreCatalogs(apps, catalogsSparse);
        } else {
            catalogs.reset(apps, catalogsSparse);
        }

        return catalogs;
    }

    /**
     * Rebuilds the feed from this.data: a title row whose click opens the full feed, then one row
     * per feed entry; with an empty feed the section stays an empty list, which rebuildItems
     * skips.
     */
    private void buildFeedSection(@NonNull Activity activity) {
        feedSection = new ArrayList<>();
        if (!data.feed.isEmpty()) {
            SectionTitleItem title = new SectionTitleItem(activity.getString(R.string.games_latest_news), new View.OnClickListener() {
                public void onClick(View v) {
                    new Navigator(GamesFeedFragment.class, GamesFeedFragment.createArgs(refer)).open(activity);
                }
            });
            feedSection.add(SectionItem.create(5, title));

            final int feedSize = data.feed.size();
            for (int i = 0; i < feedSize; i++) {
                feedSection.add(SectionItem.create(2, data.feed.get(i)));
            }
        }
    }

    /**
     * MyGamesItem is built from catalogs, not from installed, which only decides whether the row
     * exists (null when empty).
     */
    private void buildMyGamesSection(@NonNull Activity activity, @NonNull String refer, ArrayList<ApiApplication> installed) {
        if (!installed.isEmpty()) {
            MyGamesItem myGames = new MyGamesItem(activity, catalogs);
            myGamesSection = SectionItem.create(8, myGames);
        } else {
            myGamesSection = null;
        }
    }

    /**
     * Shows at most three apps from this.data.recommended under a title, with a more link only
     * when there are more than three; for example five apps give the title plus three rows and a
     * link, while three apps give the same rows with no link.
     */
    private void buildRecommendedSection(@NonNull final Activity activity,
                                         @NonNull List<ApiApplication> recommended) {
        if (!recommended.isEmpty()) {
            int size = Math.min(3, data.recommended.size());
            recommendedSection = new ArrayList<>(size + 4);

            // recommended.more link
            OnClickListener allRecommended = null;
            if (recommended.size() > 3) {
                allRecommended = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CatalogInfo catalog = new CatalogInfo(R.string.games_recommended_games, CatalogInfo.FilterType.RECOMMENDED, "html5");
                        RecommendedGamesListFragment.Builder builder = new RecommendedGamesListFragment.Builder();
                        builder.setCatalog(catalog);
                        builder.setTitle(R.string.games_recommended_games);
                        builder.setRefer(refer);
                        builder.open(activity);
                    }
                };
            }

            SectionTitleItem title = new SectionTitleItem(activity.getString(R.string.games_recommended_games), allRecommended);
            recommendedSection.add(SectionItem.create(5, title));

            for (int i = 0; i < size; i++) {
                recommendedSection.add(SectionItem.create(9, data.recommended.get(i)));
            }
        } else {
            recommendedSection = null;
        }
    }

    /**
     * Sets each app's installed flag to whether its id appears in installed, using a linear scan
     * per app, so flags of apps no longer present are cleared, not just set.
     */
    private void markInstalled(@Nullable List<ApiApplication> apps, @NonNull List<ApiApplication> installed) {
        if (apps == null) return;

        for (ApiApplication app : apps) {
            boolean result = false;
            for (ApiApplication installedApp : installed) {
                if (app.id == installedApp.id) {
                    result = true;
                    break;
                }
            }

            app.installed = result;
        }
    }

    /**
     * Removes every entry with the id, not just the first, and reports whether anything was
     * removed; a null list counts as nothing removed.
     */
    private boolean removeAppById(@Nullable List<ApiApplication> apps, int appId) {
        if (apps == null) return false;

        boolean result = false;
        Iterator<ApiApplication> it = apps.iterator();
        while (it.hasNext()) {
            ApiApplication application = it.next();
            if (application.id == appId) {
                it.remove();
                result = true;
            }
        }
        return result;
    }

    /**
     * Signed-out users get an empty section; otherwise the section holds a title and the first two
     * sorted requests, with a see-all link only when there are more than two. Example: four
     * requests give a linked title plus rows for requests 0 and 1.
     */
    private void buildRequestsSection(@NonNull GamesPage data, @NonNull Activity activity, @NonNull String refer) {
        // sorting requests
        ArrayList requests = VKAccountManager.getCurrent().isAuthorized() ? sortedRequests(data.requests) : null;

        requestsSection = new ArrayList<>();
        if (requests != null && !requests.isEmpty()) {
            OnClickListener allRequests = null;
            if (requests.size() > 2) {
                // The link passes the whole sorted list, not just the two rows shown.
                final ArrayList finalRequests = requests;
                allRequests = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Navigator(GamesRequestFragment.class, GamesRequestFragment.createArgs(finalRequests, refer)).open(activity);
                    }
                };
            }

            SectionTitleItem title = new SectionTitleItem(activity.getString(R.string.games_requests), allRequests);
            requestsSection.add(SectionItem.create(5, title));
            requestsSection.add(SectionItem.create(1, requests.get(0)));
            if (requests.size() > 1) {
                requestsSection.add(SectionItem.create(1, requests.get(1)));
            }
        }
    }

    /**
     * Returns a sorted copy, leaving the given list's order unchanged. Friend requests come first,
     * in ascending time; non-friend requests compare equal, and because Collections.sort is stable
     * they keep their relative order after the friend ones.
     */
    @NonNull
    private ArrayList<GameRequest> sortedRequests(@NonNull List<GameRequest> requests) {
        ArrayList finalRequests = new ArrayList(requests);
        Collections.sort(finalRequests, new Comparator<GameRequest>() {
            @Override
            public int compare(GameRequest item, GameRequest item2) {
                if (item.fromFriend && item2.fromFriend) {
                    return item.time - item2.time;
                } else if (item.fromFriend) {
                    return -1;
                } else {
                    return item2.fromFriend ? 1 : 0;
                }
            }
        });

        return finalRequests;
    }

    /**
     * Removes the app from both cached lists and from catalogs. The My Games row is dropped and
     * the rows are rebuilt only when removeInstalled reports the installed list missing or now
     * empty; otherwise removeInstalled refreshes the row itself.
     */
    void onAppRemoved(int appId) {
        if (data != null) {
            removeAppById(data.installed, appId);
            removeAppById(data.apps, appId);
        }

        if (catalogs != null && catalogs.removeInstalled(appId) && myGamesSection != null) {
            myGamesSection = null;
            rebuildItems();
        }
    }

    /**
     * Builds every section field from data but leaves the shown rows alone; rebuildItems must
     * follow. Signed-in users get their installed apps in My Games, and others get data.apps.
     */
    void updateData(@NonNull GamesPage data, @NonNull Activity activity, @NonNull String refer) {
        ArrayList<ApiApplication> apps = VKAccountManager.getCurrent().isAuthorized() ? data.installed : data.apps;
        GenreCatalogs catalogs = obtainCatalogs(activity, apps, data.catalogs);
        // Set before the builders below, because they read this.data rather than the parameter.
        this.data = data;

        // Requests
        buildRequestsSection(data, activity, refer);

        // My Games
        buildMyGamesSection(activity, refer, apps);

        // Banners
        if (!data.banners.isEmpty()) {
            bannersSection = SectionItem.create(3, data.banners);
        }

        // Feed
        buildFeedSection(activity);

        // Recommended
        buildRecommendedSection(activity, data.recommended);

        // Genres
        if (!data.genres.isEmpty()) {
            // One genre row per genre, each given the shared catalogs for its app list and loader.
            genresSection = new ArrayList<>(data.genres.size());

            for (GameGenre genre : data.genres) {
                genresSection.add(SectionItem.create(6, new GenreItem(genre, catalogs)));
            }
        } else {
            genresSection = null;
        }

        AchievementInfo achievement = data.achievement;
        if (achievement != null) {
            achievementSection = SectionItem.create(4, achievement);
        }
    }

    /**
     * Removes the request by equals and rebuilds only the requests section; with no data loaded
     * this does nothing.
     */
    void removeRequest(GameRequest request, @NonNull Activity activity, @NonNull String refer) {
        if (data != null) {
            data.requests.remove(request);
            buildRequestsSection(data, activity, refer);
        }
    }

    /**
     * Calls the base onViewAttachedToWindow through super, because calling it on this would
     * re-enter the override below and recurse without end. Banner holders are also reported to
     * bannerListener.
     */
    public void attachHolder(@NonNull RecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof GameBannersHolder) {
            this.bannerListener.onBannersAttached((GameBannersHolder)holder);
        }
    }

    /**
     * Uses super for the same reason as attachHolder, so the override does not recurse; banner
     * holders are reported as detached.
     */
    public void detachHolder(@NonNull RecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof GameBannersHolder) {
            this.bannerListener.onBannersDetached((GameBannersHolder)holder);
        }
    }

    /**
     * Returns the span a row takes. Banner (3) and achievement (4) rows take 4. Title (5), genre
     * (6) and My Games (8) rows take 1, unless the row before is a banner or achievement row, in
     * which case they take 4. Every other type gives 0, and so do position 0 and out-of-range
     * positions; excluding position 0 keeps the look-back at position - 1 in range. Example: a
     * title right after banners gives 4, while a title after a feed row gives 1.
     */
    public int spanSizeAt(int position) {
        if (position >= getItemCount() || position <= 0) {
            return 0;
        }

        int viewType = getItemViewType(position);
        switch (viewType) {
            case 5:
            case 6:
            case 8:
                // There is no break here: when the previous row is type 3 or 4, control falls into
                // the case below and returns 4.
                position -= 1;
                if (getItemViewType(position) != 3 && getItemViewType(position) != 4) {
                    return 1;
                }
            case 3:
            case 4:
                return 4;
        }
        return 0;
    }

    /**
     * Offset before title, genre and My Games rows: dp(4) after a feed row (2) and dp(6) after any
     * other row, except that banner and achievement rows give 0, as do all other types. Position 0
     * is excluded so that position - 1 is valid.
     */
    public int itemOffsetAt(int position) {
        if (position >= getItemCount() || position <= 0) {
            return 0;
        }

        int viewType = getItemViewType(position);
        switch (viewType) {
            case 5:
            case 6:
            case 8:
                position -= 1;

                int viewTypePrev = getItemViewType(position);
                if (viewTypePrev != 3 && viewTypePrev != 4) {
                    if (viewTypePrev == 2) {
                        return Screen.dp(4);
                    } else {
                        return Screen.dp(6);
                    }
                }
        }
        return 0;
    }

    /**
     * Flattens the sections in fixed order: requests, banners, My Games, feed, recommended,
     * achievement, then genres. Positions are taken as items.size() just before each add; for
     * example, a title plus two requests and a banner row put My Games at 4.
     */
    public void rebuildItems() {
        final ArrayList<SectionItem> items = new ArrayList();

        // request section
        if (requestsSection != null && !requestsSection.isEmpty()) {
            items.addAll(requestsSection);
        }

        // banners
        if (bannersSection != null) {
            items.add(bannersSection);
        }

        // my games
        myGamesPosition = -1;
        if (myGamesSection != null) {
            myGamesPosition = items.size();
            items.add(myGamesSection);
        }

        // feed section
        if (feedSection != null && !feedSection.isEmpty()) {
            items.addAll(feedSection);
        }

        // recommended section
        if (recommendedSection != null && !recommendedSection.isEmpty()) {
            items.addAll(recommendedSection);
        }

        // achievement
        if (achievementSection != null) items.add(achievementSection);

        // hold genres positions
        this.genrePositions.clear();
        // Positions were cleared first so that genres missing from this build have no stale entry,
        // and GenreCatalogLoader then gets -1 for them.
        if (genresSection != null) {
            for (SectionItem sectionItem : genresSection) {
                // The cast holds because updateData puts only GenreItem values into genresSection.
                GenreItem item = ((GenreItem) sectionItem.item);
                this.genrePositions.put(item.genre().id, items.size());
                items.add(sectionItem);
            }
        }

        setItems(items);
    }

    /**
     * Syncs the installed flags in both cached lists and in catalogs against updated; a null
     * updated changes nothing.
     */
    void updateApps(@Nullable List<ApiApplication> updated) {
        if (data != null && updated != null) {
            markInstalled(data.installed, updated);
            markInstalled(data.apps, updated);

        }

        if (catalogs != null && updated != null) {
            catalogs.updateInstalled(updated);
        }
    }

    /**
     * Shared store behind the My Games and genre rows: a copy of the installed list with its
     * loader, per-genre app lists, and per-genre loaders built on first request. Loaders write
     * their results back here and use the owner's recorded positions to refresh a single row.
     */
    class GenreCatalogs implements GenreCatalogSource, InstalledCatalogSource {
        @NonNull
        private SparseArray<CatalogLoader> loaders = new SparseArray<>();
        @NonNull
        private SparseArray<List<ApiApplication>> genreApps = new SparseArray<>();
        @Nullable
        List<ApiApplication> installedApps;
        private @NonNull
        CatalogLoader installedLoader;
        /**
         * Lets loaders reach the genrePositions and myGamesPosition of the adapter that created
         * this object.
         */
        final GamesPageAdapter owner = GamesPageAdapter.this;

        GenreCatalogs(@NonNull List<ApiApplication> apps,
                                  @NonNull SparseArray<List<ApiApplication>> catalogs) {
            setInstalled(apps);
            putGenreLists(catalogs);
        }

        /**
         * Refreshes one row with apps as the change payload; -1 means the row is not shown, so
         * nothing is notified.
         */
        void notifyGenreChanged(int position, @Nullable List<ApiApplication> apps) {
            if (position != -1) notifyItemChanged(position, apps);
        }

        /**
         * Adds or replaces each genre's list and clears its loader slot, so the next
         * getGenreLoader builds a loader over the new list; genres absent from catalogs keep their
         * old entries.
         */
        private void putGenreLists(@NonNull SparseArray<List<ApiApplication>> catalogs) {
            for(int i = 0; i < catalogs.size(); i++) {
                final int key = catalogs.keyAt(i);
                genreApps.put(key, catalogs.valueAt(i));
                loaders.put(key, null);
            }
        }

        /**
         * Refills the genre's list in place, creating the list on first use; a null result leaves
         * the stored list untouched.
         */
        final void storeGenreApps(int genreId, @Nullable List<ApiApplication> applications) {
            if (applications == null) return;

            List<ApiApplication> genreList = genreApps.get(genreId);
            if (genreList == null)  {
                genreList = new ArrayList<>(applications.size());
                genreApps.put(genreId, genreList);
            }

            genreList.clear();
            genreList.addAll(applications);
        }

        /**
         * Keeps its own copy of apps and builds a fresh installed loader over apps, so every call
         * replaces the previous loader.
         */
        private void setInstalled(@NonNull List<ApiApplication> apps) {
            installedApps = new ArrayList<>(apps.size());
            installedApps.addAll(apps);
            installedLoader = new InstalledCatalogLoader(this, R.string.games_catalog_installed, apps,  CatalogInfo.FilterType.INSTALLED, "html5");
        }

        /**
         * Builds one loader per genre id on first request and caches it; a genre with no stored
         * list gets a loader over an empty list.
         */
        @Override
        public @NonNull
        CatalogLoader getGenreLoader(@NonNull GameGenre genre) {
            int id = genre.id;
            CatalogLoader catalogLoader = loaders.get(id);
            if (catalogLoader == null) {
                List<ApiApplication> genreList = genreApps.get(id);
                if (genreList == null) genreList = Collections.emptyList();

                catalogLoader = new GenreCatalogLoader(this, genreList, new CatalogInfo(genre), false, id);
                loaders.put(id, catalogLoader);
            }

            return catalogLoader;
        }

        @Nullable
        @Override
        public List<ApiApplication> getInstalledApps() {
            return installedApps;
        }

        /**
         * Refreshes the installed flags on the stored copy and pushes that copy to the My Games
         * row.
         */
        void updateInstalled(@NonNull List<ApiApplication> appsLiteInfo) {
            if (installedApps == null) {
                return;
            }

            markInstalled(installedApps, appsLiteInfo);
            notifyGenreChanged(myGamesPosition, installedApps);
        }

        void reset(@NonNull List<ApiApplication> apps, @NonNull SparseArray<List<ApiApplication>> catalogsSparse) {
            setInstalled(apps);
            putGenreLists(catalogsSparse);
        }

        /**
         * Returns true, telling onAppRemoved to drop My Games, when there is no list or the list
         * is now empty. Otherwise it returns false, first refreshing the My Games row in place if
         * the app was in it.
         */
        boolean removeInstalled(int appId) {
            if (installedApps == null) return true;

            boolean removed = removeAppById(installedApps, appId);
            // Rebuilds the copy and the loader from the current list whether or not anything was
            // removed.
            setInstalled(installedApps);
            if (installedApps.isEmpty()) return true;
            if (!removed) return false;

            notifyGenreChanged(myGamesPosition, installedApps);
            return false;
        }

        @Override
        public @NonNull
        CatalogLoader getInstalledLoader() {
            return installedLoader;
        }

        @Override
        public @Nullable
        List<ApiApplication> getGenreApps(@NonNull GameGenre genre) {
            return genreApps.get(genre.id);
        }

        /**
         * Replaces the installed list and loader, then refreshes My Games; addInstalledApp calls
         * this with the list it just prepended to.
         */
        void refreshInstalled(@NonNull List<ApiApplication> apps) {
            setInstalled(apps);
            notifyGenreChanged(myGamesPosition, installedApps);
        }
    }

    /**
     * Per-genre lookups, implemented by GenreCatalogs.
     */
    public interface GenreCatalogSource {
        @NonNull
        CatalogLoader getGenreLoader(@NonNull GameGenre genre);
        @Nullable
        List<ApiApplication> getGenreApps(@NonNull GameGenre genre);
    }

    /**
     * Installed-app lookups, implemented by GenreCatalogs.
     */
    public interface InstalledCatalogSource {
        @Nullable
        List<ApiApplication> getInstalledApps();

        @NonNull
        CatalogLoader getInstalledLoader();
    }

    /**
     * Prepends the app to data.installed unless the user is signed out, no data is loaded, or the
     * id is already listed; each of those cases returns false. On true, catalogs and
     * myGamesSection are rebuilt, but the shown rows change only after rebuildItems.
     */
    boolean addInstalledApp(@NonNull ApiApplication application, @NonNull Activity activity, @NonNull String refer) {
        if (!VKAccountManager.getCurrent().isAuthorized()) {
            return false;
        }

        if (data != null) {
            ArrayList<ApiApplication> installed = this.data.installed;

            boolean alreadyInstalled = false;
            for (ApiApplication app : installed) {
                if (app.id == application.id) {
                    alreadyInstalled = true;
                    break;
                }
            }

            // already installed
            if (alreadyInstalled) {
                return false;
            }

            installed.add(0, application);
            if (catalogs != null) {
                catalogs.refreshInstalled(installed);
            }

            buildMyGamesSection(activity, refer, installed);
            return true;
        }

        return false;
    }

    /**
     * Maps view types to holders: 1 invite, 2 feed, 3 banners, 4 achievement sticker, 5 section
     * title, 6 genre, 8 My Games, 9 recommended app and 0 background; any other type throws.
     * Invite holders register their actions with holderCallback when created.
     */
    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        switch (viewType) {
            case 0:
                return new BackgroundHolder(parent);
            case 2:
                GameFeedHolder gameFeedHolder = new GameFeedHolder(parent, 0);
                gameFeedHolder.setup(true, this.refer, "activity");
                return gameFeedHolder;
            case 3:
                return new GameBannersHolder(context, this.refer);
            case 4:
                return new GameStickerAchievementHolder(parent);
            case 5:
                return new GameSectionTitle(parent);
            case 6:
                return new GamesGenreHolder(parent, this.refer);
            case 8:
                return new MyGamesSectionHolder(parent, this.refer, disposables);
            case 1:
                GameInviteHolder gameInviteHolder = new GameInviteHolder(context, this.refer, new RequestBgDrawable());
                holderCallback.register(gameInviteHolder.actions);
                return gameInviteHolder;
            case 9:
                return new GameAppHolder(context, this.refer);
            default:
                throw new IllegalArgumentException("Unknown viewType=" + viewType);
        }
    }

    /**
     * Every holder from onCreateViewHolder is a RecyclerHolder, so the cast holds for rows this
     * adapter creates.
     */
    @Override
    public void onViewAttachedToWindow(@androidx.annotation.NonNull RecyclerView.ViewHolder holder) {
        this.attachHolder((RecyclerHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(@androidx.annotation.NonNull RecyclerView.ViewHolder holder) {
        this.detachHolder((RecyclerHolder) holder);
    }

    /**
     * Reduces item types to two values: invite (1) and feed (2) rows give 2, and every other row
     * gives 0.
     */
    @Override
    public int getViewType(int i) {
        int typeOfItem = ((SectionItem) super.items.get(i)).viewType;
        return typeOfItem != 1 && typeOfItem != 2 ? 0 : 2;
    }

}
