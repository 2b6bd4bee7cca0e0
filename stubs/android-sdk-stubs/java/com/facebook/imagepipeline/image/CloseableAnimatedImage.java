// Stand-in for Fresco's animated closeable image (animated-base is not served): the pipeline's image
// holding a decoded animation until closed.
package com.facebook.imagepipeline.image;

import com.facebook.imagepipeline.animated.base.AnimatedImageResult;

public class CloseableAnimatedImage extends CloseableImage {
    private AnimatedImageResult imageResult;

    public CloseableAnimatedImage(AnimatedImageResult imageResult) {
        this.imageResult = imageResult;
    }

    public synchronized AnimatedImageResult getImageResult() {
        return imageResult;
    }

    @Override
    public synchronized void close() {
        // Only drops the reference and recycles no frame here; Fresco's close disposes the result.
        imageResult = null;
    }

    @Override
    public synchronized boolean isClosed() {
        return imageResult == null;
    }

    @Override
    public int getSizeInBytes() {
        AnimatedImageResult result = imageResult;
        if (result == null) return 0;
        int size = 0;
        for (int i = 0; i < result.getFrameCount(); i++) size += result.getFrame(i).getByteCount();
        return size;
    }

    @Override
    public int getWidth() {
        AnimatedImageResult result = imageResult;
        return result == null || result.getFrameCount() == 0 ? 0 : result.getFrame(0).getWidth();
    }

    @Override
    public int getHeight() {
        AnimatedImageResult result = imageResult;
        return result == null || result.getFrameCount() == 0 ? 0 : result.getFrame(0).getHeight();
    }
}
