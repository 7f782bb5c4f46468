/*
 * Wraps a native phone-number finder behind one long handle. The constructor asks the native layer
 * for a handle, and loadModelFromAssets loads a detector and a recognizer model into it. decode
 * then runs on a Bitmap or an OpenCV Mat and returns a TelFinderResult. A handle of 0 means there
 * is no native object; it is set when creation fails and after release, and decode and every
 * setter check it before calling native code. The order of use is: construct, load models,
 * optionally tune, decode any number of times, then release.
 */
package com.ixvoro.android.telfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class TelFinder {
    /**
     * Detector type codes, passed unchanged to the native loader as detectorType.
     */
    public static final int DETECTOR_HALF_SCREEN_M2 = 10;
    public static final int DETECTOR_FULL_SCREEN_M6 = 6;
    public static final int DETECTOR_MOBILE_SF = 20;
    public static final int DETECTOR_YOTEL_XS_V2 = 30;

    /**
     * Recognizer type codes, passed as recognizerType; the values 6, 20 and 30 also appear among
     * the detector codes, so the two sets differ only by the parameter they go into.
     */
    public static final int RECOGNIZER_CTC_M2 = 6;
    public static final int RECOGNIZER_CRNN_MOBILE_SF = 20;
    public static final int RECOGNIZER_M3 = 30;
    public static final int RECOGNIZER_M4 = 40;

    public final int detectorType;
    public final int recognizerType;
    /**
     * 0 means no native object: creation failed or release has run.
     */
    public long nativeHandle = 0;

    public TelFinder(int detector, int recognizer) {
        this.detectorType = detector;
        this.recognizerType = recognizer;
        // The constructor does not throw when native creation fails with an Exception; the handle
        // stays 0, and only a later loadModelFromAssets returning false reveals it.
        initNative();
    }

    /**
     * Returns null rather than throwing when either native creation or model loading fails, so
     * callers must null-check.
     */
    public static TelFinder createFromAsset(Context context, int detectorType, String detectorLink, int recognizerType, String recognizerLink) {
        TelFinder finder = new TelFinder(detectorType, recognizerType);
        if (finder.loadModelFromAssets(context, detectorLink, recognizerLink)) {
            return finder;
        } else {
            return null;
        }
    }

    public TelFinderResult decode(Bitmap bitmap) {
        // Only the handle is checked here; whether models were loaded is left to the native side.
        if (nativeHandle == 0) {
            throw new IllegalStateException("Model is not loaded.");
        }
        return TelFinderJni.findBitmap(nativeHandle, bitmap);
    }

    public TelFinderResult decode(Mat mat) {
        // The type check runs before the handle check, so a four-channel Mat such as an RGBA
        // camera frame (CV_8UC4) throws IllegalArgumentException even on a released finder.
        if (mat.type() != CvType.CV_8UC1 && mat.type() != CvType.CV_8UC3) {
            throw new IllegalArgumentException("Source mat type:" + mat.type() + " is not supported.");
        }
        if (nativeHandle == 0) {
            throw new IllegalStateException("Model is not loaded.");
        }
        // The native side receives the Mat's native address, so the Mat must not be released while
        // this call runs.
        return TelFinderJni.findMat(nativeHandle, mat.nativeObj);
    }

    public final void initNative() {
        // Only Exception is caught; an Error raised while loading the native library, such as
        // UnsatisfiedLinkError, still reaches the caller of the constructor.
        try {
            nativeHandle = TelFinderJni.createTelFinder();
        } catch (Exception e) {
            nativeHandle = 0;
            Log.w("TelFinder", "init failed", e);
        }
    }

    /**
     * Returns the result of the native load; an exception also turns into false.
     */
    public boolean loadModelFromAssets(Context context, String detectorLink, String recognizerLink) {
        if (nativeHandle == 0) {
            return false;
        }
        try {
            return TelFinderJni.loadModelFromAsset(nativeHandle, context.getAssets(), detectorType, detectorLink, recognizerType, recognizerLink);
        } catch (Exception e) {
            Log.w("TelFinder", "load model failed", e);
            return false;
        }
    }

    /**
     * The handle is zeroed in finally whether or not native release throws, so afterwards decode
     * throws IllegalStateException and the setters do nothing.
     */
    public void release() {
        try {
            TelFinderJni.release(nativeHandle);
        } catch (Exception ignored) {
        } finally {
            nativeHandle = 0;
        }
    }

    /**
     * Each setter follows the same pattern: it does nothing without a handle, and it logs instead
     * of rethrowing a native Exception, so a failed setting leaves the previous native value in
     * place.
     */
    public void setCorrectAngleEnabled(boolean enabled) {
        if (nativeHandle == 0) {
            return;
        }
        try {
            TelFinderJni.setCorrectAngleEnabled(nativeHandle, enabled);
        } catch (Exception e) {
            Log.w("TelFinder", "setCorrectAngleEnabled failed", e);
        }
    }

    public void setDetectHeightScale(float scale) {
        if (nativeHandle == 0) {
            return;
        }
        try {
            TelFinderJni.setDetectHeightScale(nativeHandle, scale);
        } catch (Exception e) {
            Log.w("TelFinder", "setDetectHeightScale failed", e);
        }
    }

    public void setDetectPadInputEnabled(boolean enabled) {
        if (nativeHandle == 0) {
            return;
        }
        try {
            TelFinderJni.setDetectPadInputEnabled(nativeHandle, enabled);
        } catch (Exception e) {
            Log.w("TelFinder", "setDetectPadInputEnabled failed", e);
        }
    }

    public void setDetectProbabilityThreshold(float threshold) {
        if (nativeHandle == 0) {
            return;
        }
        try {
            TelFinderJni.setDetectProbabilityThreshold(nativeHandle, threshold);
        } catch (Exception e) {
            Log.w("TelFinder", "setDetectProbabilityThreshold failed", e);
        }
    }

    public void setDetectWidthScale(float scale) {
        if (nativeHandle == 0) {
            return;
        }
        try {
            TelFinderJni.setDetectWidthScale(nativeHandle, scale);
        } catch (Exception e) {
            Log.w("TelFinder", "setDetectWidthScale failed", e);
        }
    }

    public void setRecognizeProbabilityThreshold(float threshold) {
        if (nativeHandle == 0) {
            return;
        }
        try {
            TelFinderJni.setRecognizeProbabilityThreshold(nativeHandle, threshold);
        } catch (Exception e) {
            Log.w("TelFinder", "setRecognizeProbabilityThreshold failed", e);
        }
    }
}
