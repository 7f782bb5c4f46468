/* Stand-in for ML Kit's usage logging inside the served vision-common InputImage: that logging needs MlKitContext with
   Firebase components and Google's transport backend, which this host has not; a Robolectric shadow (registered in
   robolectric.properties) makes the log call a no-op. Everything else of InputImage is the real class. */
package com.google.mlkit.vision.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * isInAndroidSdk is false because InputImage is a library class, not an Android framework class.
 */
@Implements(value = InputImage.class, isInAndroidSdk = false)
public class ShadowInputImage {
    /**
     * Static and with the same parameter list as the real method, which Robolectric needs to route
     * calls to this empty body.
     */
    @Implementation
    protected static void zzc(int format, int source, long startMs, int height, int width, int size, int rotation) {
    }
}
