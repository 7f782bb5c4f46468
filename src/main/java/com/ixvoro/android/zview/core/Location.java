/*
 * Describes an object's box in pixel space: its center, its size, an angle in degrees and the
 * width and height of the image that holds it. The static helpers each build a new Location for
 * another frame of reference: resizeBound scales to a new image size, rotateBound turns the image
 * by a multiple of a quarter turn, and scaleSize grows or shrinks the box about its center. The
 * edge getters and rect conversions ignore the angle and give the axis-aligned box from center and
 * size.
 */
package com.ixvoro.android.zview.core;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 描述识别到的对象的位置
 * 1. 中心点坐标
 * 2. 大小
 * 3. 角度
 * <p>
 * 4. 父级大小
 */
public final class Location {

    /**
     * Only degree has a setter; the other fields are set only by the constructors.
     */
    private PointF center;
    private SizeF size;
    private float degree;
    private Size bound;

    public Location(float centerX, float centerY, float sizeWidth, float sizeHeight, float degree, int boundWidth, int boundHeight) {
        this.center = new PointF(centerX, centerY);
        this.size = new SizeF(sizeWidth, sizeHeight);
        this.degree = degree;
        this.bound = new Size(boundWidth, boundHeight);
    }

    public Location(float centerX, float centerY, float sizeWidth, float sizeHeight, int boundWidth, int boundHeight) {
        this(centerX, centerY, sizeWidth, sizeHeight, 0, boundWidth, boundHeight);
    }


    /**
     * Rect.centerX() and centerY() are integers, so a Rect spanning 0 to 5 gets center 2, not 2.5;
     * the bound is kept as passed.
     */
    public Location(Rect rect, Size bound) {
        this.center = new PointF(rect.centerX(), rect.centerY());
        this.size = new SizeF(rect.width(), rect.height());
        this.degree = 0;
        this.bound = bound;
    }

    public Location(RectF rect, Size bound) {
        this.center = new PointF(rect.centerX(), rect.centerY());
        this.size = new SizeF(rect.width(), rect.height());
        this.degree = 0;
        this.bound = bound;
    }

    /**
     * Keeps the passed center, size and bound objects themselves rather than copies.
     */
    public Location(PointF center, SizeF size, Size bound, float degree) {
        this.center = center;
        this.size = size;
        this.bound = bound;
        this.degree = degree;
    }

    public static Location resizeBound(Location old, int newWidth, int newHeight) {
        // X and Y scale separately: a center of (100, 50) in a 640x480 bound becomes (200, 100) in
        // a 1280x960 bound, and the size scales the same way.
        float scaleX = (float) newWidth / old.getBound().getWidth();
        float scaleY = (float) newHeight / old.getBound().getHeight();

        float centerX = old.getCenter().getX() * scaleX;
        float centerY = old.getCenter().getY() * scaleY;
        float sizeWidth = old.getSize().getWidth() * scaleX;
        float sizeHeight = old.getSize().getHeight() * scaleY;

        return new Location(centerX, centerY, sizeWidth, sizeHeight, old.degree, newWidth, newHeight);
    }

    public static Location rotateBound(Location old, int rotation) {
        float centerX;
        float centerY;

        switch (rotation) {
            case 0:
                centerX = old.getCenter().getX();
                centerY = old.getCenter().getY();
                break;
            case 90:
                // A point (x, y) maps to (boundHeight - y, x), a clockwise quarter turn: center
                // (100, 50) in a 640x480 bound becomes (430, 100) in a 480x640 bound.
                centerX = old.getBound().getHeight() - old.getCenter().getY();
                centerY = old.getCenter().getX();
                break;
            case 180:
                centerX = old.getBound().getWidth() - old.getCenter().getX();
                centerY = old.getBound().getHeight() - old.getCenter().getY();
                break;
            case 270:
                centerX = old.getCenter().getY();
                centerY = old.getBound().getWidth() - old.getCenter().getX();
                break;
            // An angle other than 0, 90, 180 or 270 leaves the center, size and bound as they
            // were.
            default:
                centerX = old.getCenter().getX();
                centerY = old.getCenter().getY();
                break;
        }

        float sizeWidth, sizeHeight;
        int boundWidth, boundHeight;

        // Quarter turns swap the width and height of both the box and the bound; the degree is
        // copied unchanged in every case.
        if (rotation == 90 || rotation == 270) {
            sizeWidth = old.getSize().getHeight();
            sizeHeight = old.getSize().getWidth();
            boundWidth = old.getBound().getHeight();
            boundHeight = old.getBound().getWidth();
        } else {
            sizeWidth = old.getSize().getWidth();
            sizeHeight = old.getSize().getHeight();
            boundWidth = old.getBound().getWidth();
            boundHeight = old.getBound().getHeight();
        }

        return new Location(centerX, centerY, sizeWidth, sizeHeight, old.getDegree(), boundWidth, boundHeight);
    }

    /**
     * Only the size changes while the center and bound stay, so the box scales about its center: a
     * scaleX of 1.2 turns a width of 100 into 120.
     */
    public static Location scaleSize(Location old, float scaleX, float scaleY) {
        float centerX = old.getCenter().getX();
        float centerY = old.getCenter().getY();
        float sizeWidth = old.getSize().getWidth() * scaleX;
        float sizeHeight = old.getSize().getHeight() * scaleY;

        return new Location(centerX, centerY, sizeWidth, sizeHeight, old.degree, old.getBound().getWidth(), old.getBound().getHeight());
    }

    public float getBottom() {
        return this.center.getY() + this.size.getHeight() / 2;
    }

    public Size getBound() {
        return bound;
    }

    public PointF getCenter() {
        return center;
    }

    public float getDegree() {
        return degree;
    }

    public float getLeft() {
        return this.center.getX() - this.size.getWidth() / 2;
    }

    public float getRight() {
        return this.center.getX() + this.size.getWidth() / 2;
    }

    public SizeF getSize() {
        return size;
    }

    public float getTop() {
        return this.center.getY() - this.size.getHeight() / 2;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public Rect toRect() {
        // The int casts truncate toward zero, so a left edge of 10.7 becomes 10 and one of -1.5
        // becomes -1.
        return new Rect((int) getLeft(), (int) getTop(), (int) getRight(), (int) getBottom());
    }

    public RectF toRectF() {
        return new RectF(getLeft(), getTop(), getRight(), getBottom());
    }
}
