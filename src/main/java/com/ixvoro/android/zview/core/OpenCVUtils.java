/*
 * Static helpers that move images between Android Bitmaps, raw camera byte arrays and OpenCV Mats,
 * and that convert, crop, resize and rotate those Mats. convertFormat picks one converter per
 * target format, and each converter maps the source format to an Imgproc.cvtColor code; layouts
 * with no direct code pass through RGB first. Every crop overload ends in either the clamping
 * coordinate cropMat or the perspective-based cropMat_f. The OpenCV native library that init loads
 * must be in place before any Mat here is created.
 */
package com.ixvoro.android.zview.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.RotatedRect;
import org.opencv.imgproc.Imgproc;

import static com.ixvoro.android.zview.core.image.ImageFormat.GRAY;
import static com.ixvoro.android.zview.core.image.ImageFormat.RGB;
import static com.ixvoro.android.zview.core.image.ImageFormat.RGBA;
import static com.ixvoro.android.zview.core.image.ImageFormat.YUV_I420;
import static com.ixvoro.android.zview.core.image.ImageFormat.YUV_NV12;
import static com.ixvoro.android.zview.core.image.ImageFormat.YUV_NV21;
import static com.ixvoro.android.zview.core.image.ImageFormat.YUV_YV12;

/**
 * ZView，OpenCV工具类。
 */
public final class OpenCVUtils {

    /**
     * Bitmap转Mat，对齐cv::Mat。
     */
    public static Mat bitmapToMat(Bitmap bitmap) {
        // A null bitmap gives null rather than an empty Mat, so callers must check the result.
        if (bitmap == null) {
            return null;
        }
        Mat mat = new Mat();
        // OpenCV's Utils produces a four-channel 8-bit RGBA Mat of the bitmap's size, which
        // matches srcFormat RGBA in convertFormat.
        Utils.bitmapToMat(bitmap, mat);
        return mat;
    }

    /**
     * OpenCv，转换Mat格式。
     * 格式：1 灰度，100 RGB，101 RGBA，200 NV21，201 NV12，301 I420，302 YV12。
     *
     * @param mat          原始Mat。
     * @param srcFormat    原始格式。
     * @param targetFormat 目标格式。
     */
    public static Mat convertFormat(Mat mat, int srcFormat, int targetFormat) {
        // Equal formats return the very same Mat object, while the converters below return clones,
        // so here caller and result share one object.
        if (targetFormat == srcFormat) {
            return mat;
        }
        // NV12 and NV21 are not accepted as targets; for example, RGBA to YUV_NV21 reaches the
        // default branch and throws IllegalArgumentException.
        switch (targetFormat) {
            case GRAY:
                return convertToGrayMat(mat, srcFormat);
            case YUV_I420:
                return convertToYuvI420Mat(mat, srcFormat);
            case YUV_YV12:
                return convertToYuvYv12Mat(mat, srcFormat);
            case RGB:
                return convertToRgbMat(mat, srcFormat);
            case RGBA:
                return convertToRgbaMat(mat, srcFormat);
            default:
                throw new IllegalArgumentException("unsupported dest format:" + targetFormat);
        }

    }

    /**
     * Always returns a new Mat, either a clone or the cvtColor output, so the input is never
     * changed.
     */
    public static Mat convertToGrayMat(Mat mat, int srcFormat) {
        int flag;
        switch (srcFormat) {
            case GRAY:
                return mat.clone();
            case RGB:
                flag = Imgproc.COLOR_RGB2GRAY;
                break;
            case RGBA:
                flag = Imgproc.COLOR_RGBA2GRAY;
                break;
            // All four layouts are 4:2:0 buffers with the full luma plane first, and the gray code
            // keeps only that plane, so one code serves them all.
            case YUV_NV21:
            case YUV_NV12:
            case YUV_I420:
            case YUV_YV12:
                flag = Imgproc.COLOR_YUV2GRAY_NV12;
                break;
            default:
                throw new IllegalArgumentException("unsupported source format:" + srcFormat);
        }

        Mat grayMat = new Mat();
        // A YUV input of 720 rows by 640 columns (a 640x480 frame) yields a 480x640 single-channel
        // Mat.
        Imgproc.cvtColor(mat, grayMat, flag);
        return grayMat;
    }

    /**
     * YUV sources are single-channel buffers with height*3/2 rows; for example, a 720x640 NV21 Mat
     * becomes a 480x640 three-channel RGB Mat.
     */
    public static Mat convertToRgbMat(Mat mat, int srcFormat) {
        int flag;
        switch (srcFormat) {
            case GRAY:
                flag = Imgproc.COLOR_GRAY2RGB;
                break;
            case RGB:
                return mat.clone();
            case RGBA:
                flag = Imgproc.COLOR_RGBA2RGB;
                break;
            case YUV_NV12:
                flag = Imgproc.COLOR_YUV2RGB_NV12;
                break;
            case YUV_NV21:
                flag = Imgproc.COLOR_YUV2RGB_NV21;
                break;
            case YUV_I420:
                flag = Imgproc.COLOR_YUV2RGB_I420;
                break;
            case YUV_YV12:
                flag = Imgproc.COLOR_YUV2RGB_YV12;
                break;
            default:
                throw new IllegalArgumentException("unsupported source format:" + srcFormat);
        }

        Mat rgb = new Mat();
        Imgproc.cvtColor(mat, rgb, flag);
        return rgb;
    }

    /**
     * Mirrors convertToRgbMat but writes four channels, with the alpha of converted pixels filled
     * by cvtColor.
     */
    public static Mat convertToRgbaMat(Mat mat, int srcFormat) {
        int flag;
        switch (srcFormat) {
            case GRAY:
                flag = Imgproc.COLOR_GRAY2RGBA;
                break;
            case RGB:
                flag = Imgproc.COLOR_RGB2RGBA;
                break;
            case RGBA:
                // Cloning keeps the rule that every result of this method is independent of the
                // input.
                return mat.clone();
            case YUV_NV12:
                flag = Imgproc.COLOR_YUV2RGBA_NV12;
                break;
            case YUV_NV21:
                flag = Imgproc.COLOR_YUV2RGBA_NV21;
                break;
            case YUV_I420:
                flag = Imgproc.COLOR_YUV2RGBA_I420;
                break;
            case YUV_YV12:
                flag = Imgproc.COLOR_YUV2RGBA_YV12;
                break;
            default:
                throw new IllegalArgumentException("unexpected source format:" + srcFormat);
        }

        Mat rgbaMat = new Mat();
        Imgproc.cvtColor(mat, rgbaMat, flag);
        return rgbaMat;
    }

    public static Mat convertToYuvI420Mat(Mat mat, int srcFormat) {
        int flag;
        switch (srcFormat) {
            case GRAY: // gray, converted through RGB
                // Gray has no direct YUV conversion, so it is first widened to RGB and then
                // converted as RGB.
                return convertToYuvI420Mat(convertToRgbMat(mat, srcFormat), RGB);
            case RGB:
                flag = Imgproc.COLOR_RGB2YUV_I420;
                break;
            case RGBA:
                flag = Imgproc.COLOR_RGBA2YUV_I420;
                break;
            case YUV_I420:
                return mat.clone();
            // These layouts are decoded to RGB and then re-encoded, so the recursive call always
            // takes the RGB branch.
            case YUV_NV12:
            case YUV_NV21:
            case YUV_YV12:
                // converted through RGB
                return convertToYuvI420Mat(convertToRgbMat(mat, srcFormat), RGB);
            default:
                throw new IllegalArgumentException("unexpected source format:" + srcFormat);
        }
        // The output is a single-channel buffer with height*3/2 rows, so a 480x640 RGB Mat becomes
        // 720x640; cvtColor requires even width and height for this conversion.
        Mat yuvColorImages = new Mat();
        Imgproc.cvtColor(mat, yuvColorImages, flag);
        return yuvColorImages;
    }

    /**
     * YUV_YV12 itself is not listed, so a direct call with a YV12 source throws, whereas
     * convertFormat returns the input before reaching this method.
     */
    public static Mat convertToYuvYv12Mat(Mat mat, int srcFormat) {
        int flag;
        switch (srcFormat) {
            case GRAY:
            case YUV_I420:
            case YUV_NV21:
            case YUV_NV12:
                // converted through RGB
                return convertToYuvYv12Mat(convertToRgbMat(mat, srcFormat), RGB);
            case RGB:
                flag = Imgproc.COLOR_RGB2YUV_YV12;
                break;
            case RGBA:
                flag = Imgproc.COLOR_RGBA2YUV_YV12;
                break;
            default:
                throw new IllegalArgumentException("unexpected source format:" + srcFormat);
        }

        Mat yuvColorImages = new Mat();
        Imgproc.cvtColor(mat, yuvColorImages, flag);
        return yuvColorImages;
    }

    /**
     * Coordinates are cut to int toward zero and clamped to the image, and x2/y2 are exclusive; on
     * a 100x50 Mat, (-10, 5, 120, 40) gives rows 5 to 40 and columns 0 to 100.
     */
    public static Mat cropMat(Mat mat, double x1, double y1, double x2, double y2) {
        int startY = Math.max((int) y1, 0);
        int startX2 = Math.max((int) x1, 0);
        int endY = Math.min((int) y2, mat.height());
        int endX = Math.min((int) x2, mat.width());
        if (startY < endY && startX2 < endX) {
            // submat is a view that shares pixel memory with mat, so writes to the crop show up in
            // the source.
            return mat.submat(startY, endY, startX2, endX);
        } else {
            // An empty or inverted region gives a 1x1 Mat of the same type whose pixel is not
            // initialised, instead of throwing.
            return new Mat(1, 1, mat.type());
        }
    }

    /**
     * OpenCV 裁剪旋转矩形区（先旋转整图再裁剪）。
     */
    public static Mat cropMat(Mat mat, double centerX, double centerY, double width, double height, double angle) {
        // Rotating the whole image about the region's center by angle (counter-clockwise when
        // positive) makes the region axis-aligned while keeping its center; the image keeps its
        // original size, and parts moved outside it are lost.
        Mat temp = new Mat();
        Imgproc.warpAffine(mat, temp, Imgproc.getRotationMatrix2D(new org.opencv.core.Point(centerX, centerY), angle, 1.0D), mat.size());
        // With center (50, 50), width 40 and height 20, the axis-aligned crop covers (30, 40) to
        // (70, 60).
        return cropMat(temp, (int) (centerX - width / 2.0D), (int) (centerY - height / 2.0D), (int) (centerX + width / 2.0D), (int) (centerY + height / 2.0D));
    }

    /**
     * OpenCV 裁剪矩形区，非标准矩形不支持。
     */
    public static Mat cropMat(Mat mat, Rect rect) {
        // Android Rect right and bottom are already exclusive edges, so they pass straight through
        // as x2 and y2.
        return cropMat(mat, rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * OpenCV 裁剪矩形区，角度小于1度时按标准矩形裁剪。
     */
    public static Mat cropMat(Mat mat, Location location) {

        // Angles under one degree in either direction are treated as axis-aligned to skip the
        // warp; for example, -0.5 takes toRect and 3 takes cropMat_f.
        if (Math.abs(location.getDegree()) < 1) {
            return cropMat(mat, location.toRect());
        } else {
            return cropMat_f(mat, location.getCenter().getX(), location.getCenter().getY(), location.getSize().getWidth(), location.getSize().getHeight(), location.getDegree());
        }
    }

    /**
     * OpenCV 裁剪矩形区，非标准矩形不支持。
     */
    public static Mat cropMat(Mat mat, org.opencv.core.Rect rect) {
        // Width and height are turned into exclusive far edges, so Rect(10, 20, 30, 40) crops
        // columns 10 to 40 and rows 20 to 60.
        return cropMat(mat, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
    }

    /**
     * OpenCV 裁剪旋转矩形区。
     */
    public static Mat cropMat(Mat mat, RotatedRect rotatedRect) {
        // The RotatedRect's angle goes to the warpAffine variant, not to cropMat_f.
        return cropMat(mat, rotatedRect.center.x, rotatedRect.center.y, rotatedRect.size.width, rotatedRect.size.height, rotatedRect.angle);
    }

    /**
     * OpenCV 裁剪矩形区，通过透视变换。
     */
    public static Mat cropMat_f(Mat mat, double centerX, double centerY, double width, double height, double angle) {
        // Warps the rotated rectangle straight into a width x height output, so unlike the
        // warpAffine crop the rest of the image is never rotated.
        Mat temp = new Mat();

        final org.opencv.core.Point center = new org.opencv.core.Point(centerX, centerY);
        final org.opencv.core.Size size = new org.opencv.core.Size(width, height);
        RotatedRect src = new RotatedRect(center, size, angle);
        org.opencv.core.Point[] points = new org.opencv.core.Point[4];
        // For angle 0, RotatedRect.points fills the corners as bottom-left, top-left, top-right,
        // bottom-right, and the four destination points below follow that same order.
        src.points(points);

        // r is the last column index, so the corners land on pixel centres 0 to width-1 and 0 to
        // height-1.
        double r = width - 1D;
        org.opencv.core.Point des_tl = new org.opencv.core.Point(0D, height - 1D);
        org.opencv.core.Point des_bl = new org.opencv.core.Point(0D, 0D);
        org.opencv.core.Point des_tr = new org.opencv.core.Point(r, 0D);
        org.opencv.core.Point des_br = new org.opencv.core.Point(r, height - 1D);

        org.opencv.core.Mat transform = Imgproc.getPerspectiveTransform(new MatOfPoint2f(points[0], points[1], points[2], points[3]),
                new MatOfPoint2f(des_tl, des_bl, des_tr, des_br));
        // The output size comes from width and height alone, so a 40x20 region always yields a
        // 40x20 Mat whatever its angle.
        Imgproc.warpPerspective(mat, temp, transform, new org.opencv.core.Size(width, height));
        return temp;
    }

    /**
     * 初始化 OpenCV，必须初始化后才允许调用这里的方法。
     */
    public static boolean init() {
        // Catching Throwable also traps linkage errors from the native library, so init reports
        // failure as false and never throws.
        try {
            return OpenCVLoader.init();
        } catch (Throwable e) {
            ZLog.e("OpenCVUtils", "init failed.", e);
        }
        return false;
    }

    /**
     * Mat转Bitmap，对齐cv::Mat。
     */
    public static Bitmap matToBitmap(Mat mat) {
        if (mat == null) {
            return null;
        }
        // ARGB_8888 is needed because Utils.matToBitmap accepts 8-bit Mats with one, three or four
        // channels and writes them into that config.
        Bitmap convertBmp = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, convertBmp);
        return convertBmp;
    }


    /**
     * OpenCV 重置尺寸。
     */
    public static Mat resizeMat(Mat mat, int maxWidth, int maxHeight) {
        // A Mat already at the requested size comes back as the same object; otherwise it is
        // stretched to exactly maxWidth by maxHeight, with no aspect ratio kept, so 640x480 with
        // 320, 320 becomes 320x320.
        org.opencv.core.Size size = mat.size();
        if (size.width == maxWidth && size.height == maxHeight) {
            return mat;
        }
        Mat temp = new Mat();
        Imgproc.resize(mat, temp, new org.opencv.core.Size(maxWidth, maxHeight));
        return temp;
    }

    /**
     * OpenCV 旋转。
     */
    public static Mat rotateMat(Mat mat, int degree) {
        // Only 90, 180 and 270 count, and all are clockwise; any other value, such as 0, -90 or
        // 360, returns the input Mat itself.
        int rotateCode = -1;
        switch (degree) {
            case 90:
                rotateCode = Core.ROTATE_90_CLOCKWISE;
                break;
            case 180:
                rotateCode = Core.ROTATE_180;
                break;
            case 270:
                rotateCode = Core.ROTATE_90_COUNTERCLOCKWISE;
                break;
        }
        if (rotateCode > -1) {
            Mat temp = new Mat();
            Core.rotate(mat, temp, rotateCode);
            return temp;
        } else {
            return mat;
        }
    }

    /**
     * OpenCV，yuv转bgr。
     */
    public static Mat yuvToBgrMat(byte[] src, int inputFormat, int width, int height) {
        // The buffer has height + ceil(height/2) rows of width bytes, for example 480 gives 720
        // and 481 gives 722, and src is copied in from the top-left.
        Mat mYUV = new Mat(height + (height + 1) / 2, width, CvType.CV_8UC1);
        mYUV.put(0, 0, src);
        // inputFormat uses android.graphics.ImageFormat codes, not the codes of convertFormat, and
        // any value other than YV12 is decoded as NV21.
        int flag = Imgproc.COLOR_YUV2BGR_NV21;   //默认NV21.
        if (inputFormat == ImageFormat.YV12) {
            flag = Imgproc.COLOR_YUV2BGR_YV12;
        }
        Mat mid = new Mat();
        Imgproc.cvtColor(mYUV, mid, flag);
        // The wrapped buffer is only needed for the conversion, so its native memory is released
        // at once; mid belongs to the caller.
        mYUV.release();
        return mid;
    }

    /**
     * Like yuvToBgrMat, it takes android.graphics.ImageFormat codes and wraps src in a height*3/2
     * row buffer.
     */
    public static Mat yuvToGrayMat(byte[] src, int format, int width, int height) {
        Mat mYUV = new Mat(height + (height + 1) / 2, width, CvType.CV_8UC1);
        mYUV.put(0, 0, src);
        final Mat gray;
        switch (format) {
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                gray = new Mat();
                // The gray code keeps only the leading luma plane, which NV21 and YV12 share, so
                // the NV12 code fits both.
                Imgproc.cvtColor(mYUV, gray, Imgproc.COLOR_YUV2GRAY_NV12);
                break;
            default:
                ZLog.w("OpenCVUtils", "unknown format");
                // For other formats src is read as if it began with a height x width
                // single-channel plane.
                gray = new Mat(height, width, CvType.CV_8UC1);
                gray.put(0, 0, src);
                break;
        }
        mYUV.release();
        return gray;
    }

}
