/*
 * Declares the entry points of the native "YolotelJni" library: a detector and a recognizer are
 * each created from app assets as a long handle, used through that handle, and then released. A
 * load failure that is an Exception is only printed; link errors are Errors and are not caught.
 */
package com.ixvoro.android.yolotel;

import android.content.res.AssetManager;

public class YolotelJni {
    static {
        try {
            System.loadLibrary("YolotelJni");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native long initDetector(AssetManager manager, String paramAsset, String binAsset, int workers);

    public static native void releaseDetector(long handle);

    public static native YolotelBox[] detectRgbBytes(long handle, byte[] rgb, int width, int height, double detectThreshold, double nmsThreshold);

    public static native long initRecognizer(AssetManager manager, int port, String binAsset);

    public static native void releaseRecognizer(long handle);

    /**
     * matAddr is an OpenCV Mat's native address (Mat.nativeObj).
     */
    public static native String recognizeMat(long handle, long matAddr);

}
