/*
 * Stacks four children in a FrameLayout: a SwipeRefreshLayout holding the RecyclerView, a progress
 * bar, an empty text and an error panel with a retry button. show displays exactly one of them at
 * a time. The view starts in the loading state, and pull-to-refresh stays off until a refresh
 * listener is set. PaginationHelper drives the state methods, and LayoutBuilder sets the layout
 * manager; the list has none until its bind runs.
 */
package com.vk.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsaza.lite.R;

/** A list with pull-to-refresh and its loading, error (with retry) and empty states. */
public class RecyclerPaginatedView extends FrameLayout {
    private final RecyclerView recyclerView;
    private final SwipeRefreshLayout refreshLayout;
    private final ProgressBar progress;
    private final TextView emptyView;
    private final Button retryButton;
    private final LinearLayout errorView;

    public RecyclerPaginatedView(Context context) {
        this(context, null);
    }

    public RecyclerPaginatedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerPaginatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Pulling does nothing until setOnRefreshListener turns refresh on.
        refreshLayout.setEnabled(false);
        addView(refreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);
        TextView errorText = new TextView(context);
        errorText.setText(R.string.vk_common_network_error);
        errorView.addView(errorText);
        retryButton = new Button(context);
        retryButton.setText(R.string.retry);
        errorView.addView(retryButton);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Only the spinner is visible when construction ends.
        showLoading();
    }

    public void setSwipeRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setOnRefreshListener(Runnable listener) {
        // Setting a listener turns pull-to-refresh back on, overriding an earlier
        // setSwipeRefreshEnabled(false).
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(listener::run);
    }

    public void setOnReloadRetryClickListener(Runnable listener) {
        retryButton.setOnClickListener(v -> listener.run());
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    public void finishRefreshing() {
        // Hides the pull-to-refresh indicator; the loading ProgressBar is separate.
        refreshLayout.setRefreshing(false);
    }

    private void show(View visible) {
        // Showing one child hides the other three, so the last state call wins.
        for (View view : new View[]{refreshLayout, progress, emptyView, errorView}) {
            view.setVisibility(view == visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showList() {
        show(refreshLayout);
    }

    public void showLoading() {
        show(progress);
    }

    public void showError() {
        // The error state stops the refresh indicator, while the list and empty states leave that
        // to finishRefreshing.
        finishRefreshing();
        show(errorView);
    }

    public void showEmpty(EmptyViewConfiguration configuration) {
        // The text is set from the resource id on each call, so one view serves every
        // configuration.
        emptyView.setText(configuration.getTextRes());
        show(emptyView);
    }

    /** The list's layout kind; bind() applies it. */
    public LayoutBuilder setType(AbstractPaginatedView.LayoutType type) {
        // Returns a new builder on each call; nothing changes until its bind runs.
        return new LayoutBuilder(type);
    }

    /** A grid's column count follows the provider as the list's width changes. */
    public final class LayoutBuilder {
        private final AbstractPaginatedView.LayoutType type;
        private AbstractPaginatedView.ColumnCountProvider columns;

        LayoutBuilder(AbstractPaginatedView.LayoutType type) {
            this.type = type;
        }

        public LayoutBuilder setColumnCountProvider(AbstractPaginatedView.ColumnCountProvider provider) {
            columns = provider;
            return this;
        }

        public void bind() {
            // LINEAR, or any type other than GRID, gets a vertical LinearLayoutManager and ignores
            // the column provider.
            if (type != AbstractPaginatedView.LayoutType.GRID) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                return;
            }
            // Without a provider the grid has one column. With one, the width at bind time is
            // used, which is 0 if the view has not been laid out yet.
            GridLayoutManager manager = new GridLayoutManager(getContext(), columns == null ? 1 : columns.getColumnCount(getWidth()));
            recyclerView.setLayoutManager(manager);
            if (columns != null) {
                // Each layout pass recomputes the count from the new width: a provider giving
                // width / 300 turns 900 px into 3 columns. The span changes only when the count
                // differs.
                addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    int count = columns.getColumnCount(right - left);
                    if (count != manager.getSpanCount()) manager.setSpanCount(count);
                });
            }
        }
    }
}
