/*
 * Mutable integer width and height, built directly, from a legacy camera size, or by scaling
 * another Size.
 */
package com.ixvoro.android.zview.core;

import android.hardware.Camera;

/**
 * ZView，尺寸（整型）。
 */
public final class Size {

    private int width, height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Size fromCameraSize(Camera.Size cameraSize) {
        return new Size(cameraSize.width, cameraSize.height);
    }

    /**
     * 按比例缩放原尺寸。
     *
     * @param source       初始尺寸。
     * @param scaleOfWidth  宽度缩放比例。
     * @param scaleOfHeight 高度缩放比例。
     */
    public static Size scale(Size source, float scaleOfWidth, float scaleOfHeight) {
        // Each product is cut toward zero and a new Size is returned with the source left
        // unchanged; 1280x720 scaled by 0.5 and 0.33 gives 640x237.
        return new Size((int) (source.getWidth() * scaleOfWidth), (int) (source.getHeight() * scaleOfHeight));
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
