/*
 * An immutable set of camera options made through Builder: a camera id, lens facing, and preview,
 * capture and analysis sizes. build copies the builder's current field values, so later builder
 * calls do not change requests that were already built. The request only holds these values and
 * checks none of them.
 */
package com.ixvoro.android.zview.camera;

import com.ixvoro.android.zview.core.Size;

public final class CameraRequest {

    public static final class Builder {

        /**
         * Unless the setters are called, the request keeps these defaults, -1 and
         * LENS_FACING_UNSPECIFIED, and its getters return them unchanged.
         */
        private int cameraId = -1;
        @CameraCompat.LensFacing
        private int lensFacing = CameraCompat.LENS_FACING_UNSPECIFIED;
        /**
         * Sizes stay null when not set; null passes through to the request's getters.
         */
        private Size previewSize = null;
        private Size captureSize = null;
        private Size analysisSize = null;

        public Builder() {
        }

        /**
         * Each setter stores its value without checking it and returns this builder for chaining,
         * so any int or null size is accepted.
         */
        public Builder cameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public Builder lensFacing(@CameraCompat.LensFacing int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder previewSize(Size previewSize) {
            this.previewSize = previewSize;
            return this;
        }

        public Builder captureSize(Size captureSize) {
            this.captureSize = captureSize;
            return this;
        }

        public Builder analysisSize(Size analysisSize) {
            this.analysisSize = analysisSize;
            return this;
        }

        /**
         * Each call makes a new request from the current values; the Size objects are shared by
         * reference, not copied.
         */
        public CameraRequest build() {
            return new CameraRequest(this);
        }
    }

    private final int cameraId;
    @CameraCompat.LensFacing
    private final int lensFacing;
    private final Size previewSize;
    private final Size captureSize;
    private final Size analysisSize;

    private CameraRequest(Builder builder) {
        this.cameraId = builder.cameraId;
        this.lensFacing = builder.lensFacing;
        this.previewSize = builder.previewSize;
        this.captureSize = builder.captureSize;
        this.analysisSize = builder.analysisSize;
    }

    public Size getAnalysisSize() {
        return analysisSize;
    }

    public int getCameraId() {
        return cameraId;
    }

    public Size getCaptureSize() {
        return captureSize;
    }

    public @CameraCompat.LensFacing int getLensFacing() {
        return lensFacing;
    }

    public Size getPreviewSize() {
        return previewSize;
    }
}
