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
 * A screen with a toolbar over a grid of items loaded page by page: W4() loads the first page
 * through h(offset, count), which hands the result to x(list) or the error to a(error). The
 * layout (s0) holds a Toolbar "toolbar" and a UsableRecyclerView "list"; the error layout (t0)
 * holds a TextView "error_text" and a button "error_retry".
 */
public abstract class GridFragment<T> extends AppKitFragment {
    private final int perPage;
    private int layoutRes = R.layout.grid_fragment;
    private int errorLayoutRes = R.layout.grid_error;
    private int navigationIcon = R.drawable.ic_back_24;
    private CharSequence title;
    private boolean refreshEnabled = true;
    private boolean hasMore;
    private boolean loading;
    private boolean nextPage;
    private GridAdapter<?> adapter;
    private Toolbar toolbar;
    private View errorView;

    /** The items shown. */
    public List<T> g0 = new ArrayList<>();
    /** The list. */
    protected UsableRecyclerView Z;
    /** The root view. */
    protected View P;
    /** Whether the first page has loaded. */
    protected boolean Q;
    /** The request running. */
    protected Disposable T;
    /** Whether the screen shows as a tablet dialog. */
    protected boolean I;

    public GridFragment(int perPage) {
        this.perPage = perPage;
    }

    public void s0(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void t0(int errorLayoutRes) {
        this.errorLayoutRes = errorLayoutRes;
    }

    /** Pull to refresh on or off. */
    public void x0(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void q0(int iconRes) {
        navigationIcon = iconRes;
        if (toolbar != null && P4()) toolbar.setNavigationIcon(iconRes);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (toolbar != null) toolbar.setTitle(title);
    }

    public void setTitle(int titleRes) {
        setTitle(getString(titleRes));
    }

    /** Whether the toolbar shows the navigation button. */
    public boolean P4() {
        return true;
    }

    /** Whether the toolbar shows. */
    public boolean R4() {
        return true;
    }

    public ViewGroup Q4() {
        return toolbar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public UsableRecyclerView getList() {
        return Z;
    }

    public GridAdapter<?> getGridAdapter() {
        if (adapter == null) adapter = createAdapter();
        return adapter;
    }

    protected abstract GridAdapter<?> createAdapter();

    /** Loads the page of count items from offset, handing it to x or the error to a. */
    protected abstract void h(int offset, int count);

    protected int getSpanCount() {
        return 1;
    }

    protected int computeColumnCount() {
        return getSpanCount();
    }

    protected CardItemDecoration createDecoration() {
        return null;
    }

    protected CardItemDecoration setupItemDecoration() {
        CardItemDecoration decoration = createDecoration();
        if (decoration != null) Z.addItemDecoration(decoration);
        return decoration;
    }

    public void updateLayout() {
        setupItemDecoration();
    }

    /** Loads from the first page. */
    public void W4() {
        if (T != null) T.dispose();
        loading = true;
        nextPage = false;
        h(0, perPage);
    }

    /** A page loaded: the first replaces the items, later ones are added. */
    public void x(List<T> list) {
        if (nextPage && list != g0) {
            g0.addAll(list);
        } else {
            g0 = list instanceof ArrayList ? list : new ArrayList<>(list);
        }
        loading = false;
        nextPage = false;
        hasMore = list instanceof VKList && ((VKList<T>) list).getTotal() > g0.size() && !list.isEmpty();
        Q = true;
        if (errorView != null) errorView.setVisibility(View.GONE);
        K();
    }

    public void a(VKApiExecutionException error) {
        loading = false;
        nextPage = false;
        if (errorView == null) return;
        ((TextView) errorView.findViewById(R.id.error_text)).setText(error.getErrorMsg());
        errorView.setVisibility(View.VISIBLE);
    }

    /** The items changed. */
    public void K() {
        if (Z != null && Z.getAdapter() != null) Z.getAdapter().notifyDataSetChanged();
    }

    public void finish() {
        if (getActivity() != null) getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        P = inflater.inflate(layoutRes, container, false);
        errorView = inflater.inflate(errorLayoutRes, (ViewGroup) P, false);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.error_retry).setOnClickListener(v -> W4());
        ((ViewGroup) P).addView(errorView);
        toolbar = P.findViewById(R.id.toolbar);
        Z = P.findViewById(R.id.list);
        return P;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (toolbar != null) {
            toolbar.setVisibility(R4() ? View.VISIBLE : View.GONE);
            toolbar.setTitle(title);
            if (P4()) {
                toolbar.setNavigationIcon(navigationIcon);
                toolbar.setNavigationContentDescription(R.string.back);
                toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
            }
        }
        Z.setLayoutManager(new GridLayoutManager(getContext(), getSpanCount()));
        Z.setAdapter(getGridAdapter());
        setupItemDecoration();
        // The column count needs the list's size, known once it is laid out.
        Z.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) Z.post(this::updateColumns);
        });
        Z.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                if (hasMore && !loading && lm.findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
                    loading = true;
                    nextPage = true;
                    h(g0.size(), perPage);
                }
            }
        });
    }

    private void updateColumns() {
        if (Z == null || Z.getWidth() == 0) return;
        GridLayoutManager lm = (GridLayoutManager) Z.getLayoutManager();
        int columns = computeColumnCount();
        if (lm != null && columns > 0 && lm.getSpanCount() != columns) lm.setSpanCount(columns);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Z = null;
        toolbar = null;
        errorView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (T != null) T.dispose();
    }

    /** The list's adapter over g0: each holder binds its item (bindItem keeps it in the holder). */
    public abstract class GridAdapter<VH extends RecyclerView.ViewHolder> extends UsableRecyclerView.ImageAdapter<VH> {
        @Override
        public int getItemCount() {
            return g0.size();
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(VH holder, int position) {
            bindItem(holder, position);
        }

        @SuppressWarnings("unchecked")
        public void bindItem(VH holder, int position) {
            RecyclerHolder<T> h = (RecyclerHolder<T>) holder;
            h.setItem(g0.get(position));
            h.bind(g0.get(position));
        }

        public int getItemOffset(int position) {
            return 0;
        }

        public int getDividerFlags(int position) {
            return 0;
        }
    }
}
