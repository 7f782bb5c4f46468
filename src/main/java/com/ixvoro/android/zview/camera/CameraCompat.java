/*
 * Counts the device's cameras with the camera API that matches the view's concrete type: the
 * legacy Camera class for Camera1View and camera2's CameraManager for CameraView.
 */
package com.ixvoro.android.zview.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("deprecation")
public final class CameraCompat {

    /**
     * LensFacing below tags ints that hold one of these three values; it has no members and does
     * no checking itself.
     */
    public static final int LENS_FACING_UNSPECIFIED = -1;
    public static final int LENS_FACING_BACK = 0;
    public static final int LENS_FACING_FRONT = 1;

    @Retention(RetentionPolicy.CLASS)
    public @interface LensFacing {
    }

    /**
     * A null view or a view of any other type throws IllegalArgumentException; for the camera2
     * path, a missing CameraManager or a CameraAccessException gives 0.
     */
    public static int getNumberOfCameras(ZCameraView cameraView) {
        if (cameraView == null) {
            throw new IllegalArgumentException("CameraView is null");
        }

        if (cameraView instanceof Camera1View) {
            return Camera.getNumberOfCameras();
        } else if (cameraView instanceof CameraView) {
            Context context = ((CameraView) cameraView).getContext();
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager == null) return 0;
            try {
                return manager.getCameraIdList().length;
            } catch (CameraAccessException e) {
                return 0;
            }
        }

        throw new IllegalArgumentException(cameraView.getClass() + " is not excepted.");
    }
}
