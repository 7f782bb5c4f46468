/*
 * Plain mutable holder for one box's corner coordinates and score, with every field written and
 * read directly.
 */
package com.ixvoro.android.yolotel;

/**
 * One detected box from the native detector, in the resized image's pixels; code is filled once
 * the box has been recognised.
 */
public class YolotelBox {
    public float x0;
    public float y0;
    public float x1;
    public float y1;
    public float score;
    public String code;
}
