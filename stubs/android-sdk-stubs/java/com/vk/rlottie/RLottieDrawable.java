// Stand-in for the rlottie renderer (native, not available here): a drawable of an animation's size
// that draws nothing.
package com.vk.rlottie;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class RLottieDrawable extends Drawable {
    private final int width;
    private final int height;

    /**
     * This stub ignores the json, which rlottie parses into the animation it renders.
     */
    public RLottieDrawable(String json, int width, int height) {
        this.width = width;
        this.height = height;
        setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
