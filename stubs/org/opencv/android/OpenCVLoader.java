/* Stand-in for OpenCV's Android-only org.opencv.android.OpenCVLoader: the desktop OpenCV (org.openpnp:opencv, served) is used, and init() loads its natives. */
package org.opencv.android;

public final class OpenCVLoader {
    private static boolean loaded;

    private OpenCVLoader() {
    }

    /** Loads openpnp's bundled native library for this machine (Arm or x86) once. */
    public static synchronized boolean init() {
        if (!loaded) {
            nu.pattern.OpenCV.loadLocally();
            loaded = true;
        }
        return true;
    }
}
