/*
 * Declares the native entry points of the BarFinderJni library. createBarFinder returns a handle,
 * and every other per-instance call takes that handle back as its first argument.
 */
package com.ixvoro.android.barfinder;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

public final class BarFinderJni {
    static {
        // Runs once, when the class is first used, before any native method can be called.
        System.loadLibrary("BarFinderJni");
    }

    public static native long createBarFinder();

    /**
     * Takes the address of an OpenCV Mat, which is what BarFinder passes as mat.nativeObj. Returns
     * a result whose predictions the Java side may then change in place.
     */
    public static native BarFinderResult findMat(long handle, long matAddr);

    public static native BarFinderResult findBitmap(long handle, Bitmap bitmap);

    /**
     * A recognizer type of -1 with a null path is how BarFinder loads a detector model alone.
     */
    public static native boolean loadModelFromAsset(long handle, AssetManager assetManager,
                                                    int detector_model_type, String detector_model_assets_path,
                                                    int total_recognizer_model_type, String recognizer_model_assets_path);

    public static native void release(long handle);

    public static native String version();

    public static native void setCorrectAngleEnabled(long handle, boolean enabled);

    public static native void setMaxCount(long handle, int max);

    public static native void setDetectConfidenceThreshold(long handle, float confidenceThreshold);

    public static native void setRecognizeConfidenceThreshold(long handle, float confidenceThreshold);

    public static native void setDetectIouThreshold(long handle, float iouThreshold);

}
