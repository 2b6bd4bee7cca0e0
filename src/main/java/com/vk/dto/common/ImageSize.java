/*
 * One immutable picture size: its url, width and height behind getters; Image sorts and picks
 * sizes by width.
 */
package com.vk.dto.common;

/** One size of a picture: its address and dimensions. */
public class ImageSize {
    private final String url;
    private final int width;
    private final int height;

    public ImageSize(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
