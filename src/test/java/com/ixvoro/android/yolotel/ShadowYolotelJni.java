/* Stand-in for a native library that no package serves for this machine: a Robolectric shadow (registered in robolectric.properties, so for every test and the start) that loads nothing and recognises nothing; where the code needs a result to go on, an empty one. */
package com.ixvoro.android.yolotel;

import android.content.res.AssetManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Covers both halves of YolotelJni, the detector and the recognizer, each with its own init and
 * release pair.
 */
@Implements(value = YolotelJni.class, isInAndroidSdk = false)
public class ShadowYolotelJni {
    /**
     * Empty static initializer, so the class's own static setup does not run on load.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long initDetector(AssetManager manager, String paramAsset, String binAsset, int workers) {
        // Both init methods return 1 and the release methods ignore it, so detectors and
        // recognizers can share that value without conflict.
        return 1;
    }

    @Implementation
    protected static void releaseDetector(long handle) {
    }

    /** No boxes. */
    @Implementation
    protected static YolotelBox[] detectRgbBytes(long handle, byte[] rgb, int width, int height, double detectThreshold, double nmsThreshold) {
        // An empty array rather than null, so callers can loop over the boxes without a null
        // check.
        return new YolotelBox[0];
    }

    @Implementation
    protected static long initRecognizer(AssetManager manager, int port, String binAsset) {
        return 1;
    }

    @Implementation
    protected static void releaseRecognizer(long handle) {
    }

    @Implementation
    protected static String recognizeMat(long handle, long matAddr) {
        // Empty text for any matrix; the address is not read.
        return "";
    }
}
