/*
 * Holds one detected code: its text, its confidence, and a rotated box in pixel coordinates of the
 * source image. The fields are public and mutable, and BarFinder.decodeInternal overwrites them in
 * place when a fallback decoder reads the code.
 */
package com.ixvoro.android.barfinder;

public final class BarFinderPrediction {
    /**
     * An empty string when nothing was read; decodeInternal calls isEmpty on it, so it is expected
     * to be non-null.
     */
    public String content;
    /**
     * Set to 1 when a full-image decoder reads the code.
     */
    public float confidence;

    /**
     * 条形/二维码在原始图像上的中心点 X 坐标位置
     */
    public float centerX;

    /**
     * 条形/二维码在原始图像上的中心点 Y 坐标位置
     */
    public float centerY;

    /**
     * 将条形/二维码旋转使其指向相同方向后的矩形宽度
     */
    public float width;

    /**
     * 将条形/二维码旋转使其指向相同方向后的矩形高度
     */
    public float height;

    /**
     * 旋转角度
     */
    public float degree;

    /**
     * Stores each argument as given, with no checks; xCenter and yCenter become centerX and
     * centerY.
     */
    public BarFinderPrediction(String content, float confidence, float xCenter, float yCenter, float width, float height, float degree) {
        this.content = content;
        this.confidence = confidence;
        this.centerX = xCenter;
        this.centerY = yCenter;
        this.width = width;
        this.height = height;
        this.degree = degree;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getConfidence() {
        return confidence;
    }

    public String getContent() {
        return content;
    }

    public float getDegree() {
        return degree;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
