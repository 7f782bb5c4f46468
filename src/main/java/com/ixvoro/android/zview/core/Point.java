/*
 * Mutable integer x/y pair; setters change the instance in place, so every holder of a shared
 * Point sees the change.
 */
package com.ixvoro.android.zview.core;

/**
 * ZView，坐标（整型）。
 */
public final class Point {

    private int x;

    private int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
