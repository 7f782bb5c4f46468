/*
 * Declares the entry points of the native "TelFinderJni" library; every method except
 * createTelFinder and version takes the handle that createTelFinder returns. The static block
 * loads the library and logs its version when the class is first initialized, so the first call of
 * any method pays the loading cost.
 */
package com.ixvoro.android.telfinder;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

public class TelFinderJni {

    static {
        try {
            System.loadLibrary("TelFinderJni");
            Log.i("TelFinderJni", "TelFinder " + version() + " initialized.");
        } catch (Exception e) {
            // The Exception is rethrown unchanged; an UnsatisfiedLinkError from a missing library
            // is an Error and passes through without being caught.
            throw e;
        }
    }

    public static native long createTelFinder();

    public static native void release(long nativeHandle);

    public static native boolean loadModelFromAsset(long handle, AssetManager assetManager, int detectorType, String detectorModelPath, int recognizerType, String recognizerModelPath);

    /**
     * Takes the model data as byte arrays instead of asset paths.
     */
    public static native boolean loadModelFromBuffer(long handle, int detectorType, byte[] detectorData, int recognizerType, byte[] recognizerData);

    public static native TelFinderResult findBitmap(long handle, Bitmap bitmap);

    /**
     * matAddr is an OpenCV Mat's native address (Mat.nativeObj), not a Java object.
     */
    public static native TelFinderResult findMat(long handle, long matAddr);

    public static native void setCorrectAngleEnabled(long handle, boolean enabled);

    public static native void setDetectHeightScale(long handle, float value);

    public static native void setDetectProbabilityThreshold(long handle, float value);

    public static native void setDetectPadInputEnabled(long handle, boolean enabled);

    public static native void setDetectWidthScale(long handle, float value);

    public static native void setRecognizeProbabilityThreshold(long handle, float value);

    /**
     * get version
     *
     * @return version
     */
    public static native String version();

}
