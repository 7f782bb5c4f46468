/*
 * Stand-in for the bsdiff native library (libbsdiff, not served for this machine). It cannot
 * patch: bspatch answers a non-zero result, so AppUpdater falls back to the whole-APK download.
 */
package com.ixvoro.android.bsdiff;

public class BsDiffJNI {

    /** Returns 1 (failure) and writes nothing; the caller then downloads the whole APK. */
    public int bspatch(String oldApk, String newApk, String patch) {
        return 1;
    }
}
