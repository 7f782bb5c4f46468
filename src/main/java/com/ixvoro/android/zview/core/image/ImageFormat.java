/*
 * Int format codes grouped by range: gray, RGB at 100s, semi-planar YUV at 200s, planar YUV at
 * 300s, plus aliases.
 */
package com.ixvoro.android.zview.core.image;

/**
 * 图像格式定义
 */
public @interface ImageFormat {
    int GRAY = 1;
    int RGB = 100;
    int RGBA = 101;
    int YUV_NV21 = 200;
    int YUV_NV12 = 201;
    int YUV_420SP = 201;
    int YUV_YV12 = 302;
    int YUV_I420 = 301;
    int YUV_YU12 = 301;
}
