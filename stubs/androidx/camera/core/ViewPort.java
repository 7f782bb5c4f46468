/* Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device, so this only lets the app bind and hands the analyzer the frames a caller gives it. Called members only. */
package androidx.camera.core;

import android.util.Rational;

public final class ViewPort {
    private ViewPort() {
    }

    public static final class Builder {
        /**
         * Ratio and rotation are ignored; CameraX keeps both.
         */
        public Builder(Rational aspectRatio, int rotation) {
        }

        public ViewPort build() {
            return new ViewPort();
        }
    }
}
