/*
 * Drives a paged grid screen. onCreateView inflates the layout and adds a hidden error view.
 * onViewCreated sets up the toolbar, a GridLayoutManager, the adapter and the listeners, and the
 * caller starts loading with loadData. Paging state lives in loading, nextPage and hasMore: once
 * the last row shows, the scroll listener asks loadPage for the next perPage items starting at
 * items.size(), and onDataLoaded or onLoadError clears the flags. Subclasses supply createAdapter
 * and loadPage and must call one of the two callbacks for every page, or loading stays true and
 * paging stops.
 */
package com.dalsaza.lite.fragments.grid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsaza.lite.R;
import com.dalsaza.lite.ui.decorations.CardItemDecoration;
import com.dalsaza.lite.ui.holder.RecyclerHolder;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.dto.common.data.VKList;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import me.grishka.appkit.fragments.AppKitFragment;
import me.grishka.appkit.views.UsableRecyclerView;

/**
 * A screen with a toolbar over a grid of items loaded page by page: loadData() loads the first
 * page through loadPage(offset, count), which hands the result to onDataLoaded(list) or the error
 * to onLoadError(error). The layout (setLayoutRes) holds a Toolbar "toolbar" and a
 * UsableRecyclerView "list"; the error layout (setErrorLayoutRes) holds a TextView "error_text"
 * and a button "error_retry".
 */
public abstract class GridFragment<T> extends AppKitFragment {
    /**
     * The page size passed to loadPage for every request, the first and all later ones.
     */
    private final int perPage;
    private int layoutRes = R.layout.grid_fragment;
    private int errorLayoutRes = R.layout.grid_error;
    private int navigationIcon = R.drawable.ic_back_24;
    private CharSequence title;
    private boolean refreshEnabled = true;
    /**
     * True while the last page's VKList total says more items exist. The scroll listener loads a
     * page only then.
     */
    private boolean hasMore;
    /**
     * Set when a request starts and cleared by either callback. It keeps the scroll listener from
     * starting a second page while one is pending.
     */
    private boolean loading;
    /**
     * True for a page started by scrolling, so onDataLoaded appends that page instead of replacing
     * the items.
     */
    private boolean nextPage;
    /**
     * Created lazily by getGridAdapter and never cleared, so the same adapter serves a recreated
     * view.
     */
    private GridAdapter<?> adapter;
    private Toolbar toolbar;
    /**
     * Exists only while the view does. When it is null, onLoadError only clears the flags.
     */
    private View errorView;

    /** The items shown. */
    public List<T> items = new ArrayList<>();
    /** The list. */
    protected UsableRecyclerView list;
    /** The root view. */
    protected View contentView;
    /** Whether the first page has loaded. */
    protected boolean loaded;
    /** The request running. */
    protected Disposable currentRequest;
    /** Whether the screen shows as a tablet dialog. */
    protected boolean isTablet;

    /**
     * Subclasses fix the page size here. It can't change later.
     */
    public GridFragment(int perPage) {
        this.perPage = perPage;
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created. The same holds for
     * the error layout.
     */
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setErrorLayoutRes(int errorLayoutRes) {
        this.errorLayoutRes = errorLayoutRes;
    }

    /** Pull to refresh on or off. */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Takes effect at once when the toolbar exists and shows a navigation button. Otherwise
     * onViewCreated applies it.
     */
    public void setNavigationIcon(int iconRes) {
        navigationIcon = iconRes;
        if (toolbar != null && hasNavigationButton()) toolbar.setNavigationIcon(iconRes);
    }

    /**
     * Kept so onViewCreated can apply it to a toolbar that doesn't exist yet.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (toolbar != null) toolbar.setTitle(title);
    }

    /**
     * getString needs the fragment attached to a context.
     */
    public void setTitle(int titleRes) {
        setTitle(getString(titleRes));
    }

    /** Whether the toolbar shows the navigation button. */
    public boolean hasNavigationButton() {
        return true;
    }

    /** Whether the toolbar shows. */
    public boolean hasToolbar() {
        return true;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public UsableRecyclerView getList() {
        return list;
    }

    public GridAdapter<?> getGridAdapter() {
        // Creates the adapter on the first call. Later calls return the same one.
        if (adapter == null) adapter = createAdapter();
        return adapter;
    }

    protected abstract GridAdapter<?> createAdapter();

    /** Loads the page of count items from offset, handing it to onDataLoaded or the error to onLoadError. */
    protected abstract void loadPage(int offset, int count);

    /**
     * The number of columns the layout manager starts with. computeColumnCount may change it once
     * the list has a width.
     */
    protected int getSpanCount() {
        return 1;
    }

    /**
     * Called after each layout that changes the list's size. A result of 0 or less leaves the span
     * count as it is.
     */
    protected int computeColumnCount() {
        return getSpanCount();
    }

    protected CardItemDecoration createDecoration() {
        return null;
    }

    /**
     * Adds the subclass's decoration to the list and returns it. A null decoration adds nothing.
     * The list must exist, so call this only while the view does.
     */
    protected CardItemDecoration setupItemDecoration() {
        CardItemDecoration decoration = createDecoration();
        if (decoration != null) list.addItemDecoration(decoration);
        return decoration;
    }

    /**
     * Uses the list, so it works only between onCreateView and onDestroyView.
     */
    public void updateLayout() {
        setupItemDecoration();
    }

    /** Loads from the first page. */
    public void loadData() {
        // Disposes of the request that subclasses keep in currentRequest, so an older result
        // doesn't arrive after the fresh first page.
        if (currentRequest != null) currentRequest.dispose();
        loading = true;
        // Clearing nextPage makes the coming result replace the items rather than add to them,
        // even if a page load was pending.
        nextPage = false;
        // The first page always starts at offset 0. For example, a perPage of 20 asks for items 0
        // to 19.
        loadPage(0, perPage);
    }

    /** A page loaded: the first replaces the items, later ones are added. */
    public void onDataLoaded(List<T> list) {
        // The list != items check keeps the items list from being appended to itself.
        if (nextPage && list != items) {
            items.addAll(list);
        } else {
            // A list that isn't an ArrayList is copied so later pages can be appended. An
            // ArrayList is kept as given, so the caller's list becomes items.
            items = list instanceof ArrayList ? list : new ArrayList<>(list);
        }
        loading = false;
        nextPage = false;
        // More pages exist only for a non-empty VKList whose total exceeds the count held. For
        // example, a total of 50 with 40 items after two pages of 20 gives true. A plain List or
        // an empty page ends paging.
        hasMore = list instanceof VKList && ((VKList<T>) list).getTotal() > items.size() && !list.isEmpty();
        loaded = true;
        // A successful load hides an error shown earlier, as after a retry.
        if (errorView != null) errorView.setVisibility(View.GONE);
        notifyItemsChanged();
    }

    public void onLoadError(VKApiExecutionException error) {
        loading = false;
        nextPage = false;
        // Without a view, the error is not shown, now or later.
        if (errorView == null) return;
        ((TextView) errorView.findViewById(R.id.error_text)).setText(error.getErrorMsg());
        errorView.setVisibility(View.VISIBLE);
    }

    /** The items changed. */
    public void notifyItemsChanged() {
        // Does nothing before the view exists or after it is destroyed.
        if (list != null && list.getAdapter() != null) list.getAdapter().notifyDataSetChanged();
    }

    public void finish() {
        if (getActivity() != null) getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root must be a ViewGroup, since the error view is added to it. It must also contain
        // R.id.list, which onViewCreated uses without a null check.
        contentView = inflater.inflate(layoutRes, container, false);
        // Inflated with the root as parent to get its layout params, then added as the root's last
        // child.
        errorView = inflater.inflate(errorLayoutRes, (ViewGroup) contentView, false);
        errorView.setVisibility(View.GONE);
        // Retry calls loadData, which starts again from the first page.
        errorView.findViewById(R.id.error_retry).setOnClickListener(v -> loadData());
        ((ViewGroup) contentView).addView(errorView);
        toolbar = contentView.findViewById(R.id.toolbar);
        list = contentView.findViewById(R.id.list);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (toolbar != null) {
            toolbar.setVisibility(hasToolbar() ? View.VISIBLE : View.GONE);
            toolbar.setTitle(title);
            if (hasNavigationButton()) {
                toolbar.setNavigationIcon(navigationIcon);
                toolbar.setNavigationContentDescription(R.string.back);
                // Back navigation goes through the activity's onBackPressed rather than finishing
                // it.
                toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
            }
        }
        // Starts with getSpanCount columns. updateColumns adjusts the count once the width is
        // known.
        list.setLayoutManager(new GridLayoutManager(getContext(), getSpanCount()));
        list.setAdapter(getGridAdapter());
        setupItemDecoration();
        // The column count needs the list's size, known once it is laid out.
        list.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // Only a change in width or height triggers an update, which is posted to run after
            // the current layout pass.
            if (r - l != or - ol || b - t != ob - ot) list.post(this::updateColumns);
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                // Loads the next page once the last item is visible; with 20 items, that is when
                // position 19 shows. loading and nextPage are set first, so later scroll events
                // don't start the page again.
                if (hasMore && !loading && lm.findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
                    loading = true;
                    nextPage = true;
                    // The offset is the number of items held, so pages follow one another. For
                    // example, 20 items give offset 20.
                    loadPage(items.size(), perPage);
                }
            }
        });
    }

    private void updateColumns() {
        // A width of 0 means the list isn't laid out yet. After onDestroyView the list is null, so
        // a posted run does nothing.
        if (list == null || list.getWidth() == 0) return;
        GridLayoutManager lm = (GridLayoutManager) list.getLayoutManager();
        int columns = computeColumnCount();
        // Applies only a positive count that differs from the current one, so an unchanged count
        // triggers no relayout.
        if (lm != null && columns > 0 && lm.getSpanCount() != columns) lm.setSpanCount(columns);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the views, while items, the adapter and loaded stay for the next view.
        list = null;
        toolbar = null;
        errorView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The request is disposed of only here, not in onDestroyView. A load can finish while the
        // view is gone, and its items are kept.
        if (currentRequest != null) currentRequest.dispose();
    }

    /** The list's adapter over items: each holder binds its item (bindItem keeps it in the holder). */
    public abstract class GridAdapter<VH extends RecyclerView.ViewHolder> extends UsableRecyclerView.ImageAdapter<VH> {
        @Override
        public int getItemCount() {
            // Reads the fragment's items field each time, so the adapter sees the new list after
            // onDataLoaded replaces it.
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Subclasses can override bindHolder or bindItem to change the binding step.
            bindHolder(holder, position);
        }

        public void bindHolder(VH holder, int position) {
            bindItem(holder, position);
        }

        @SuppressWarnings("unchecked")
        public void bindItem(VH holder, int position) {
            // Every holder must be a RecyclerHolder; any other holder throws a ClassCastException
            // here.
            RecyclerHolder<T> h = (RecyclerHolder<T>) holder;
            h.setItem(items.get(position));
            h.bind(items.get(position));
        }

        public int getItemOffset(int position) {
            return 0;
        }

        public int getDividerFlags(int position) {
            return 0;
        }
    }
}
