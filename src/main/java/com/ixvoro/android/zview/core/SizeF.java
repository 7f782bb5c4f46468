/*
 * Mutable float width and height, with a static scale that builds a new instance.
 */
package com.ixvoro.android.zview.core;

/**
 * ZView，尺寸（浮点型）。
 */
public final class SizeF {

    private float width, height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 按比例缩放原尺寸。
     *
     * @param source       初始尺寸。
     * @param scaleOfWidth  宽度缩放比例。
     * @param scaleOfHeight 高度缩放比例。
     */
    public static SizeF scale(SizeF source, float scaleOfWidth, float scaleOfHeight) {
        // No rounding takes place, so 100.5 x 0.5 stays 50.25; the source is left unchanged.
        return new SizeF(source.getWidth() * scaleOfWidth, source.getHeight() * scaleOfHeight);
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

}
