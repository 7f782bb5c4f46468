/* Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device, so this only lets the app bind and hands the analyzer the frames a caller gives it. Called members only. */
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

public final class FocusMeteringAction {
    private final MeteringPoint point;

    private FocusMeteringAction(MeteringPoint point) {
        this.point = point;
    }

    public static final class Builder {
        private final MeteringPoint point;

        /**
         * The metering mode is dropped and setAutoCancelDuration does nothing; CameraX uses both.
         */
        public Builder(MeteringPoint point, int meteringMode) {
            this.point = point;
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit unit) {
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point);
        }
    }
}
