/* Stand-in for a native library that no package serves for this machine: a Robolectric shadow (registered in robolectric.properties, so for every test and the start) that loads nothing and recognises nothing; where the code needs a result to go on, an empty one. */
package com.ixvoro.android.barfinder;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every BarFinderJni method the code calls needs a replacement here, since a native method without
 * one has no implementation on this host.
 */
@Implements(value = BarFinderJni.class, isInAndroidSdk = false)
public class ShadowBarFinderJni {
    /**
     * Robolectric's name for the class's static initializer; an empty body keeps the class's own
     * static setup from running when it is first loaded.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long createBarFinder() {
        // Any fixed handle works, because every method here ignores its handle argument.
        return 1;
    }

    /** One prediction with no content: BarFinder's own ZXing/ZBar fallback then reads the frame. */
    @Implementation
    protected static BarFinderResult findMat(long handle, long matAddr) {
        // The result is built with false and one prediction whose text is empty; nothing about the
        // frame is read.
        return new BarFinderResult(false, new BarFinderPrediction[]{new BarFinderPrediction("", 0f, 1f, 1f, 2f, 2f, 0f)});
    }

    @Implementation
    protected static BarFinderResult findBitmap(long handle, Bitmap bitmap) {
        // Bitmap input gets the same answer as matrix input; neither the handle nor the bitmap is
        // read.
        return findMat(handle, 0);
    }

    @Implementation
    protected static boolean loadModelFromAsset(long handle, AssetManager assetManager, int detectorType, String detectorPath,
                                                int recognizerType, String recognizerPath) {
        // Reports success without reading the assets, so setup continues as if the models had
        // loaded.
        return true;
    }

    /**
     * Nothing was allocated, so there is nothing to free.
     */
    @Implementation
    protected static void release(long handle) {
    }

    @Implementation
    protected static String version() {
        // A fixed, non-null version string for code that reads or logs the version.
        return "stand-in";
    }

    /**
     * The tuning setters accept their values and drop them; nothing here reads them back.
     */
    @Implementation
    protected static void setCorrectAngleEnabled(long handle, boolean enabled) {
    }

    @Implementation
    protected static void setMaxCount(long handle, int max) {
    }

    @Implementation
    protected static void setDetectConfidenceThreshold(long handle, float threshold) {
    }

    @Implementation
    protected static void setRecognizeConfidenceThreshold(long handle, float threshold) {
    }

    @Implementation
    protected static void setDetectIouThreshold(long handle, float threshold) {
    }
}
