package com.vk.profile.ui.cover;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalsaza.lite.R;
import com.vk.imageloader.view.VKImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** One page of a live cover: image, video surface over it, a placeholder, the progress bar and a retry button. */
public class CoverViewItem extends FrameLayout {
    private final VKImageView imageView;
    private final VideoTextureView videoTextureView;
    private final VKImageView forgegroundView;
    private final ProgressBar progress;
    private final Button retry;

    public CoverViewItem(Context context) {
        super(context);
        imageView = new VKImageView(context);
        imageView.setBackgroundColor(0xFF5181B8);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoTextureView = new VideoTextureView(context);
        addView(videoTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        forgegroundView = new VKImageView(context);
        forgegroundView.setVisibility(GONE);
        addView(forgegroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(1000);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        retry = new Button(context);
        retry.setText(R.string.retry);
        retry.setVisibility(GONE);
        addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public VKImageView getImageView() {
        return imageView;
    }

    public VideoTextureView getVideoTextureView() {
        return videoTextureView;
    }

    public VKImageView getForgegroundView() {
        return forgegroundView;
    }

    public void setProgress(float value) {
        progress.setProgress((int) (value * 1000));
    }

    public float getProgress() {
        return progress.getProgress() / 1000f;
    }

    public void setOnRetry(Function0<Unit> action) {
        retry.setOnClickListener(v -> {
            setHasError(false);
            action.invoke();
        });
    }

    public void setHasError(boolean hasError) {
        retry.setVisibility(hasError ? VISIBLE : GONE);
    }

    /** The video's still picture, shown while no video plays. */
    public void setPlaceholderVisible(boolean visible) {
        forgegroundView.setVisibility(visible ? VISIBLE : GONE);
        videoTextureView.setVisibility(visible ? GONE : VISIBLE);
    }
}
