/*
 * Stores the video's size through setVideoSize and, on each measure pass, derives the view's
 * height from its given width so the frame keeps the video's proportions.
 */
package com.vk.profile.ui.cover;

import android.content.Context;
import android.view.TextureView;

/** The surface a cover video plays on, sized to keep the video's aspect. */
public class VideoTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public VideoTextureView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a width of 1080 and a 1920x1080 video give a height of 1080*1080/1920 = 607.
        // While either video side or the width is 0, the parent's height is kept as it is.
        if (videoWidth > 0 && videoHeight > 0 && width > 0) height = width * videoHeight / videoWidth;
        setMeasuredDimension(width, height);
    }
}
