/* Stand-in for a native library that no package serves for this machine: a Robolectric shadow (registered in robolectric.properties, so for every test and the start) that loads nothing and recognises nothing; where the code needs a result to go on, an empty one. */
package com.ixvoro.android.telfinder;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces every native TelFinderJni method, including both model loaders and both find methods,
 * so the finder can be created, loaded and run on the test JVM.
 */
@Implements(value = TelFinderJni.class, isInAndroidSdk = false)
public class ShadowTelFinderJni {
    /**
     * Robolectric's name for the static initializer; an empty body keeps the class's own static
     * setup from running.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long createTelFinder() {
        // A fixed handle; every method here ignores its handle argument.
        return 1;
    }

    @Implementation
    protected static void release(long handle) {
    }

    @Implementation
    protected static boolean loadModelFromAsset(long handle, AssetManager assetManager, int detectorType, String detectorPath,
                                                int recognizerType, String recognizerPath) {
        // Reports success without opening the asset paths.
        return true;
    }

    @Implementation
    protected static boolean loadModelFromBuffer(long handle, int detectorType, byte[] detectorData, int recognizerType, byte[] recognizerData) {
        // The byte arrays are never read, so even null or empty data reports a successful load.
        return true;
    }

    /** Nothing found. */
    @Implementation
    protected static TelFinderResult findBitmap(long handle, Bitmap bitmap) {
        // False with empty text and all seven numbers zero, the same answer for every input.
        return new TelFinderResult(false, "", 0f, 0f, 0f, 0f, 0f, 0f, 0f);
    }

    @Implementation
    protected static TelFinderResult findMat(long handle, long matAddr) {
        // Matrix input goes to findBitmap with a null bitmap, which findBitmap here never reads,
        // so both inputs give the same empty result.
        return findBitmap(handle, null);
    }

    /**
     * This setter and the ones after it accept their values and drop them.
     */
    @Implementation
    protected static void setCorrectAngleEnabled(long handle, boolean enabled) {
    }

    @Implementation
    protected static void setDetectHeightScale(long handle, float value) {
    }

    @Implementation
    protected static void setDetectProbabilityThreshold(long handle, float value) {
    }

    @Implementation
    protected static void setDetectPadInputEnabled(long handle, boolean enabled) {
    }

    @Implementation
    protected static void setDetectWidthScale(long handle, float value) {
    }

    @Implementation
    protected static void setRecognizeProbabilityThreshold(long handle, float value) {
    }

    @Implementation
    protected static String version() {
        // A fixed, non-null version string for code that reads it.
        return "stand-in";
    }
}
