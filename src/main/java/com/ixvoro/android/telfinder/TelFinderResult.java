/*
 * Immutable result of one TelFinder decode, returned by the native find calls. It holds whether a
 * number was found, its text, two confidence values, and a box given by its center, size and
 * rotation in degrees. The getters return the public final fields unchanged.
 */
package com.ixvoro.android.telfinder;

public final class TelFinderResult {
    public final boolean found;
    public final String content;
    public final float confidence;
    /**
     * A second confidence value, kept separately from confidence.
     */
    public final float confidenceD;
    public final float centerX;
    public final float centerY;
    public final float width;
    public final float height;
    public final float degree;

    /**
     * Native code builds this object through this constructor, so the order and types of the
     * parameters must match the signature it looks up.
     */
    public TelFinderResult(boolean found, String content,
                           float confidence, float confidenceD,
                           float centerX, float centerY,
                           float width, float height,
                           float degree) {
        this.found = found;
        this.content = content;
        this.confidence = confidence;
        this.confidenceD = confidenceD;
        this.centerX = centerX;
        this.centerY = centerY;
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

    public float getConfidenceD() {
        return confidenceD;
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

    public boolean isFound() {
        return found;
    }
}
