/*
 * Mutable float x/y pair; setters change the instance in place, so every holder of a shared PointF
 * sees the change.
 */
package com.ixvoro.android.zview.core;

/**
 * ZView，坐标（浮点型）。
 */
public final class PointF {

    private float x;

    private float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

}
