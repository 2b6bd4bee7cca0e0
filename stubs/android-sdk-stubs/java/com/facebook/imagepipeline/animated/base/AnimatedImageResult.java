// Stand-in for Fresco's decoded animation (animated-base is not served): the decoded frames of a GIF
// or WebP animation, each shown for the same time.
package com.facebook.imagepipeline.animated.base;

import android.graphics.Bitmap;

import java.util.List;

public class AnimatedImageResult {
    private final List<Bitmap> frames;
    private final int frameDurationMs;

    public AnimatedImageResult(List<Bitmap> frames, int frameDurationMs) {
        this.frames = frames;
        this.frameDurationMs = Math.max(1, frameDurationMs);
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int index) {
        return frames.isEmpty() ? null : frames.get(index);
    }

    public int getFrameDurationMs() {
        return frameDurationMs;
    }
}
