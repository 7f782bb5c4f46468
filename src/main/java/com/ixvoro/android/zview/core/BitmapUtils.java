/*
 * Cuts a possibly rotated or skewed quadrilateral out of a Bitmap and straightens it into an
 * upright image of a requested size. The center, size and angle overload turns its arguments into
 * four corners and passes them to the corner overload. That overload crops the corners' bounding
 * box, warps the crop with a perspective Matrix and trims the result to the output size.
 */
package com.ixvoro.android.zview.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * 扭正图片
     *
     * @param sourceBitmap 源图像
     * @param centerX      目标中心点X
     * @param centerY      目标中心点Y
     * @param resultWidth  目标宽度
     * @param resultHeight 目标高度
     * @param degree       旋转角度
     * @return 裁剪好的图像
     */
    public static Bitmap wrapAffine(Bitmap sourceBitmap, float centerX, float centerY, float resultWidth, float resultHeight, float degree) {
        // Corners are built around the origin so the rotation below turns them about the
        // rectangle's center, and each is then moved to centerX, centerY.
        double angle = Math.toRadians(degree);
        float[] corners = {-resultWidth / 2, -resultHeight / 2,// 左上角
                resultWidth / 2, -resultHeight / 2,// 右上角
                resultWidth / 2, resultHeight / 2,// 右下角
                -resultWidth / 2, resultHeight / 2};// 左下角

        for (int i = 0; i < 4; i++) {
            float cornerX = corners[i * 2];
            float cornerY = corners[i * 2 + 1];

            // 旋转图像中的边角
            double xxNew = cornerX * Math.cos(angle) - cornerY * Math.sin(angle);
            double yyNew = cornerX * Math.sin(angle) + cornerY * Math.cos(angle);

            corners[i * 2] = (float) (xxNew + centerX);
            corners[i * 2 + 1] = (float) (yyNew + centerY);
        }

        // The output size is truncated to whole pixels, so a width of 99.7 becomes 99.
        int[] outSize = new int[]{(int) resultWidth, (int) resultHeight};

        return wrapAffine(sourceBitmap, corners, outSize);
    }

    /**
     * 透视变换
     *
     * @param sourceBitmap 源图像
     * @param corners      四边形边角
     * @param outSize      输出图像大小, 宽度,高度
     * @return 裁剪好的图像
     */
    public static Bitmap wrapAffine(Bitmap sourceBitmap, float[] corners, int[] outSize) {
        // corners holds eight values in top-left, top-right, bottom-right, bottom-left order,
        // matching the destination points in polyDst; outSize holds width, then height.
        int imageWidth = sourceBitmap.getWidth();
        int imageHeight = sourceBitmap.getHeight();

        int outWidth = outSize[0];
        int outHeight = outSize[1];
        float[] polyDst = new float[8];
        polyDst[0] = 0;
        polyDst[1] = 0;
        polyDst[2] = outWidth;
        polyDst[3] = 0;
        polyDst[4] = outWidth;
        polyDst[5] = outHeight;
        polyDst[6] = 0;
        polyDst[7] = outHeight;

        // 先裁剪为新的图像
        float tansformMinX = imageWidth;
        float tansformMinY = imageHeight;
        float tansformMaxX = 0;
        float tansformMaxY = 0;
        for (int i = 0; i < 4; i++) {
            float cornerX = corners[i * 2];
            float cornerY = corners[i * 2 + 1];

            if (tansformMinX > cornerX) {
                tansformMinX = cornerX;
            }
            if (tansformMaxX < cornerX) {
                tansformMaxX = cornerX;
            }
            if (tansformMinY > cornerY) {
                tansformMinY = cornerY;
            }
            if (tansformMaxY < cornerY) {
                tansformMaxY = cornerY;
            }
        }

        // 确认裁剪位置与大小
        int rectLeft = Math.max(0, Math.round(tansformMinX));
        int rectTop = Math.max(0, Math.round(tansformMinY));
        int rectWidth = Math.min(Math.round(tansformMaxX), imageWidth) - rectLeft;
        int rectHeight = Math.min(Math.round(tansformMaxY), imageHeight) - rectTop;

        float[] currentPolyTrans = new float[8];
        // 左上角
        currentPolyTrans[0] = corners[0] - rectLeft;
        currentPolyTrans[1] = corners[1] - rectTop;
        // 右上角
        currentPolyTrans[2] = corners[2] - rectLeft;
        currentPolyTrans[3] = corners[3] - rectTop;
        // 右下角
        currentPolyTrans[4] = corners[4] - rectLeft;
        currentPolyTrans[5] = corners[5] - rectTop;
        // 左下角
        currentPolyTrans[6] = corners[6] - rectLeft;
        currentPolyTrans[7] = corners[7] - rectTop;


        Matrix matrix = new Matrix();

        // With four point pairs, setPolyToPoly builds a perspective transform; it returns false
        // when no such transform can be found, and the method then returns null.
        if (!matrix.setPolyToPoly(currentPolyTrans, 0, polyDst, 0, polyDst.length / 2)) {
            return null;
        }

        // createBitmap applies the matrix to the crop and moves the transformed bounds so they
        // start at (0, 0), so the destination rectangle can sit offset inside transformImage.
        Bitmap transformImage = Bitmap.createBitmap(sourceBitmap, rectLeft, rectTop, rectWidth, rectHeight, matrix, true);

        float[] realPolyDst = new float[8];
        realPolyDst[0] = 0;
        realPolyDst[1] = 0;
        realPolyDst[2] = rectWidth;
        realPolyDst[3] = 0;
        realPolyDst[4] = rectWidth;
        realPolyDst[5] = rectHeight;
        realPolyDst[6] = 0;
        realPolyDst[7] = rectHeight;

        // Mapping the crop rectangle's corners through the matrix shows how far its transformed
        // bounds reach into negative coordinates.
        matrix.mapPoints(realPolyDst);

        // Starting at 0 means only negative extents count: a minimum x of -12.4 gives crop_x 12,
        // the point where the destination origin lands in transformImage.
        float tansformRealMinX = 0;
        float tansformRealMinY = 0;
        for (int i = 0; i < 4; i++) {
            float cornerX = realPolyDst[i * 2];
            float cornerY = realPolyDst[i * 2 + 1];

            if (tansformRealMinX > cornerX) {
                tansformRealMinX = cornerX;
            }
            if (tansformRealMinY > cornerY) {
                tansformRealMinY = cornerY;
            }
        }
        int crop_x = Math.max(0, Math.round(-tansformRealMinX));
        int crop_y = Math.max(0, Math.round(-tansformRealMinY));

        // Keeps outWidth by outHeight pixels from that origin, or fewer where transformImage ends
        // first.
        Bitmap realTransformBitmap = Bitmap.createBitmap(transformImage,
                crop_x, crop_y,
                Math.min(crop_x + outWidth, transformImage.getWidth()) - crop_x,
                Math.min(crop_y + outHeight, transformImage.getHeight()) - crop_y,
                null,
                true);

        // createBitmap can return its source unchanged, so the intermediate bitmap is recycled
        // only when it is a different object.
        if (transformImage != realTransformBitmap) {
            transformImage.recycle();
        }

        return realTransformBitmap;
    }

}
