package com.vk.profile.ui.cover;

import android.content.Context;
import android.widget.FrameLayout;

import com.vk.profile.data.cover.model.CommunityCoverModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shows the live cover's current item and, while resumed, plays it and ticks its progress; a tap
 * (when enabled) goes to the tap listener.
 */
public class CoverViewPager extends FrameLayout {
    private static final long TICK_MS = 100;
    private final CoverViewItem currentViewItem;
    private CommunityCoverModel model;
    private boolean fullScreen;
    private boolean enabling = true;
    private boolean resumed;
    private Function0<Unit> tapListener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!resumed || model == null || model.getItems().isEmpty()) return;
            CommunityCoverModel.CoverItemBase item = model.getItems().get(model.getCurrentPosition());
            item.setProgress(item.getProgress());
            postDelayed(this, TICK_MS);
        }
    };

    public CoverViewPager(Context context) {
        super(context);
        currentViewItem = new CoverViewItem(context);
        addView(currentViewItem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (enabling && tapListener != null) tapListener.invoke();
        });
    }

    public CoverViewItem getCurrentViewItem() {
        return currentViewItem;
    }

    public void setOrUpdateModel(CommunityCoverModel model) {
        this.model = model;
        showCurrent();
    }

    /** Binds the model's current item to this pager's page, playing it if resumed. */
    public void showCurrent() {
        if (model == null || model.getItems().isEmpty()) return;
        CommunityCoverModel.CoverItemBase item = model.getItems().get(model.getCurrentPosition());
        item.attachView(currentViewItem);
        item.bind(currentViewItem);
        if (resumed) play(item);
    }

    private void play(CommunityCoverModel.CoverItemBase item) {
        model.setPager(this);
        model.setCurrentView(currentViewItem);
        item.onAttach(currentViewItem);
        item.play();
        removeCallbacks(tick);
        post(tick);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setEnabling(boolean enabling) {
        this.enabling = enabling;
    }

    public void setTapListener(Function0<Unit> listener) {
        tapListener = listener;
    }

    public void pause() {
        resumed = false;
        removeCallbacks(tick);
        if (model != null && !model.getItems().isEmpty()) model.getItems().get(model.getCurrentPosition()).pause();
    }

    public void resume() {
        resumed = true;
        if (model == null || model.getItems().isEmpty()) return;
        CommunityCoverModel.CoverItemBase item = model.getItems().get(model.getCurrentPosition());
        item.attachView(currentViewItem);
        play(item);
    }

    public boolean isResumed() {
        return resumed;
    }
}
