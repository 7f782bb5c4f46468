/* Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device, so this only lets the app bind and hands the analyzer the frames a caller gives it. Called members only. */
package androidx.camera.core;

import android.util.Size;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    private ImageCapture() {
    }

    /** No sensor here: a capture request fails as a device without a camera would. */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        executor.execute(() -> callback.onError(new ImageCaptureException(0, "no camera device", null)));
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        /**
         * Rotation, resolution and capture mode are all dropped; CameraX configures the capture
         * with them.
         */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Builder setCaptureMode(int mode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
