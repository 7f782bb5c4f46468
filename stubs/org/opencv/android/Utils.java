/* Stand-in for OpenCV's Android-only org.opencv.android.Utils: Bitmap <-> Mat pixel copies done in Java over the desktop OpenCV (org.openpnp:opencv, served). */
package org.opencv.android;

import android.graphics.Bitmap;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public final class Utils {
    private Utils() {
    }

    /** Fills mat with the bitmap as 8-bit RGBA (CV_8UC4), as the Android one does. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        // The channels come from getPixels, which gives unpremultiplied colors, while the Android
        // version copies the bitmap's premultiplied bytes by default.
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Writes an 8-bit gray, RGB or RGBA mat of the bitmap's size into the bitmap. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols();
        int h = mat.rows();
        if (w != bitmap.getWidth() || h != bitmap.getHeight()) {
            // A size or type mismatch throws IllegalArgumentException here, where the Android
            // version throws CvException.
            throw new IllegalArgumentException("mat " + w + "x" + h + " does not match the bitmap");
        }
        int channels = mat.channels();
        if (mat.depth() != CvType.CV_8U || (channels != 1 && channels != 3 && channels != 4)) {
            throw new IllegalArgumentException("mat type " + CvType.typeToString(mat.type()) + " is not supported");
        }
        byte[] data = new byte[w * h * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * channels;
            int r, g, b, a = 255;
            if (channels == 1) {
                r = g = b = data[o] & 0xff;
            } else {
                r = data[o] & 0xff;
                g = data[o + 1] & 0xff;
                b = data[o + 2] & 0xff;
                if (channels == 4) {
                    a = data[o + 3] & 0xff;
                }
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
