/*
 * A deprecated FrameLayout that shows a Camera1 preview in a child SurfaceView, takes still
 * pictures, and feeds preview frames to an ImageAnalyzer with an optional crop region. Opening is
 * tied to a LifecycleOwner: ON_CREATE posts the open and parameter setup to a HandlerThread
 * created in the constructor, ON_START and ON_STOP start and stop the preview, and ON_DESTROY
 * releases the camera and quits that thread. The camera, the previewing flag and the autofocus
 * state are touched from the main thread, the handler thread and camera callbacks, so the blocks
 * that change them hold cameraLock. startPreview is called from onStart, surfaceChanged and after
 * each picture, and does nothing unless both the camera and the surface holder are present.
 * Capture and listener results are passed back through post, so listeners run on the view's UI
 * thread.
 */
package com.ixvoro.android.zview.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.Size;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.core.content.PermissionChecker;

@Deprecated
public final class Camera1View extends FrameLayout implements ZCameraView {
    /**
     * Held by the blocks that open, release, start or stop the preview, capture and start
     * autofocus; synchronized is reentrant, so startPreview can call startAutoFocus while holding
     * it.
     */
    private final Object cameraLock = new Object();
    /**
     * Runs opening and releasing off the main thread; the task posted by onDestroy quits its
     * looper and sets this to null.
     */
    private Handler cameraHandler;
    private Camera camera;
    /**
     * -1 means no camera is open; openCameraById compares against it to skip reopening the same
     * camera.
     */
    private int cameraId = -1;
    /**
     * Set by surfaceCreated and surfaceChanged, cleared by surfaceDestroyed only when the
     * destroyed holder is this one.
     */
    private @Nullable SurfaceHolder surfaceHolder;
    private SurfaceView previewSurfaceView;
    /**
     * When true, getCameraRotationDegree uses a fixed sensor angle of 90 instead of
     * CameraInfo.orientation.
     */
    private boolean compatOrientationEnabled = true;
    private boolean previewing = false;
    private boolean fpsEnabled = false;
    /**
     * True only when setupCamera fell back to FOCUS_MODE_AUTO; with a continuous mode it stays
     * false and the repeating autoFocus loop never starts.
     */
    private boolean autoFocusSupported = false;
    /**
     * Set while an autoFocus call is outstanding so startAutoFocus does not issue a second one.
     */
    private boolean autoFocusing = false;
    /**
     * While set, further preview frames only count toward the fps overlay and are not analyzed.
     */
    private boolean analyzing = false;
    private FpsOverlayView fpsView;
    private ImageAnalyzer imageAnalyzer;
    /**
     * Pixel rectangle in view coordinates from setAnalysisRegion; null means the overlays fill the
     * whole view and frames are not cropped.
     */
    private Rect analysisRegion;
    /**
     * Cache for computeCropLocation, cleared by onMeasure and setAnalysisRegion because it depends
     * on the view size and the region.
     */
    private Location cropLocation;
    /**
     * A set, so adding the same overlay again records it only once.
     */
    private final Set<OverlayView> analysisOverlayViews = new HashSet<>();

    public Camera1View(@NonNull Context context) {
        this(context, null);
    }

    public Camera1View(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Camera1View(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (getId() == NO_ID) {
            setId(generateViewId());
        }

        initSurfaceView(context);
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    public void addAnalysisRegionOverlayView(OverlayView overlayView) {
        // keep the overlay below the fps view when that one is shown
        int index = fpsView != null ? getChildCount() - 1 : -1;
        // Index -1 appends; when the fps view exists it was appended last, so getChildCount() - 1
        // inserts the overlay just before it. The 0x0 size is replaced at once by the region size
        // or MATCH_PARENT.
        LayoutParams layoutParams = new LayoutParams(0, 0);
        setAnalysisRegionLayoutParams(layoutParams);
        addView(overlayView, index, layoutParams);
        analysisOverlayViews.add(overlayView);
    }

    @Override
    public void capture(
            @Nullable CaptureStartListener captureStartListener,
            CaptureSuccessListener captureSuccessListener,
            CaptureFailureListener captureFailureListener
    ) {
        // With no camera, the failure is posted rather than called directly so the listener always
        // runs on the UI thread.
        synchronized (cameraLock) {
            if (camera == null) {
                if (captureFailureListener != null) {
                    post(() -> notifyNotOpenedFailure(captureFailureListener));
                }
                return;
            }

            try {
                // The shutter callback reports the start, no raw callback is set, and the JPEG
                // callback decodes the image; an exception thrown by takePicture itself goes to
                // the failure listener.
                camera.takePicture(
                        () -> postCaptureStart(captureStartListener),
                        null,
                        (data, camera) -> onPictureTaken(captureSuccessListener, captureFailureListener, data, camera)
                );
            } catch (Exception e) {
                if (captureFailureListener != null) {
                    post(() -> notifyCaptureFailure(captureFailureListener, e));
                }
            }
        }
    }

    @Override
    public void closeCamera() {
        // PermissionChecker returns 0 for a granted permission, so any other value means the
        // CAMERA permission is missing.
        if (PermissionChecker.checkSelfPermission(getContext(), "android.permission.CAMERA") != 0) {
            ZLog.w("Camera1View", "Camera permission is not granted");
            return;
        }

        if (!isCameraOpened()) {
            return;
        }

        // Posted to the camera handler so the stop and release run after any open still queued
        // there.
        cameraHandler.post(this::stopAndReleaseCamera);
    }

    @Nullable
    @Override
    public List<OverlayView> getAllAnalysisRegionCustomOverlayViews() {
        // Returns a new list, so changes made by the caller do not touch the tracked set.
        return new ArrayList<>(analysisOverlayViews);
    }

    @Override
    public int getTorchState() {
        // Returns -2 when no camera is open or the flash mode is unknown, -1 when the device lists
        // no flash modes, 1 for torch and 0 otherwise, which includes the FLASH_MODE_AUTO that
        // setTorchEnabled(false) sets.
        if (camera == null) {
            return -2;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> supportedFlashModes = params.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.size() == 0) {
            return -1;
        }
        String flashMode = params.getFlashMode();
        if (flashMode == null) {
            return -2;
        }
        if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            return 1;
        }
        return 0;
    }

    public boolean isCameraOpened() {
        synchronized (cameraLock) {
            return camera != null;
        }
    }

    public boolean isCompatCameraOrientationEnabled() {
        return compatOrientationEnabled;
    }

    @Override
    public boolean isFpsEnabled() {
        return fpsEnabled;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The crop depends on getWidth and getHeight, so a new measure forces computeCropLocation
        // to rebuild it.
        cropLocation = null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void openCamera(@NonNull LifecycleOwner lifecycleOwner) {
        // Lens facing 0 makes findCameraByLensFacing look for the first back-facing camera.
        CameraRequest cameraRequest = new CameraRequest.Builder()
                .lensFacing(0)
                .build();
        openCamera(lifecycleOwner, cameraRequest);
    }

    @Override
    public void openCamera(@NonNull LifecycleOwner lifecycleOwner, int cameraId) {
        CameraRequest cameraRequest = new CameraRequest.Builder()
                .cameraId(cameraId)
                .build();
        openCamera(lifecycleOwner, cameraRequest);
    }

    @Override
    public void openCamera(@NonNull LifecycleOwner lifecycleOwner, CameraRequest cameraRequest) {
        openCamera(lifecycleOwner, cameraRequest, null);
    }

    @ExperimentalCameraView
    public void openCamera(@NonNull LifecycleOwner lifecycleOwner, CameraRequest cameraRequest, @Nullable Runnable onReady) {
        // Nothing opens until the observer receives ON_CREATE; a lifecycle already past CREATED or
        // STARTED delivers the catch-up events as soon as the observer is added.
        lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
            private void openCameraInternal(@NonNull CameraRequest cameraRequest, @Nullable Runnable onReady) {
                int cameraId;
                // Only a positive id is used as given; an id of 0 or below is resolved through
                // findCameraByLensFacing, which returns 0 when no camera matches.
                if (cameraRequest.getCameraId() > 0) {
                    cameraId = cameraRequest.getCameraId();
                    openCameraById(cameraId);
                } else {
                    cameraId = findCameraByLensFacing(cameraRequest.getLensFacing());
                    openCameraById(cameraId);
                }

                ZLog.v("Camera1View", "openCamera finished");
                // Runs even if Camera.open failed, since setupCamera logs and returns when camera
                // is null.
                setupCamera(cameraRequest);


                // The preview is not started here; it starts from onStart or surfaceChanged once
                // both camera and surface are ready.
                if (surfaceHolder != null) {
                    ZLog.v("Camera1View", "start preview after openCamera");
                }
                // onReady runs on the camera handler thread after setup, whether or not the camera
                // actually opened.
                if (onReady != null) {
                    onReady.run();
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            public void onCreate() {
                ZLog.v("Camera1View", "onCreate");

                // Without the permission nothing is posted, so onStart's startPreview later
                // returns early because camera is null.
                if (PermissionChecker.checkSelfPermission(getContext(), "android.permission.CAMERA") != 0) {
                    ZLog.w("Camera1View", "Camera permission is not granted");
                    return;
                }

                if (isCameraOpened()) {
                    return;
                }

                ZLog.v("Camera1View", "openCamera start");
                // open the camera on the camera handler thread, not on the main thread
                cameraHandler.post(() -> openCameraInternal(cameraRequest, onReady));
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                ZLog.d("Camera1View", "onDestroy");

                // Posted so it runs after any open still queued; removing callbacks then drops
                // later tasks before the looper quits.
                cameraHandler.post(() -> {
                    if (isCameraOpened()) {
                        releaseCamera();
                    }
                    cameraHandler.removeCallbacksAndMessages(null);
                    cameraHandler
                            .getLooper()
                            .quit();
                    cameraHandler = null;
                });
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void onResume() {
                ZLog.d("Camera1View", "onResume");
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onStart() {
                ZLog.d("Camera1View", "onStart");

                // If the open posted in onCreate has not finished yet, this returns early because
                // camera is still null.
                startPreview();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onStop() {
                ZLog.d("Camera1View", "onStop");
                stopPreview();
            }
        });
    }

    @Override
    public void openCameraByLensFacing(@NonNull LifecycleOwner lifecycleOwner, @CameraCompat.LensFacing int lensFacing) {
        int cameraId = findCameraByLensFacing(lensFacing);
        openCamera(lifecycleOwner, cameraId);
    }

    @Override
    public void removeAnalysisRegionCustomOverlayView(OverlayView overlayView) {
        // Removes both the tracking entry and the child view, so later setAnalysisRegion calls no
        // longer resize it.
        analysisOverlayViews.remove(overlayView);
        removeView(overlayView);
    }

    @Override
    public void setAnalysisRegion(int x, int y, int width, int height, int unit) {
        // unit is a TypedValue complex unit. For example, with COMPLEX_UNIT_DIP at density 2, x
        // 10, y 20, width 100 and height 0 give the rectangle (20, 40, 220, 40 + heightPixels).
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int rx = (int) TypedValue.applyDimension(unit, x, metrics);
        int ry = (int) TypedValue.applyDimension(unit, y, metrics);
        // A width or height of 0 or less means the full display size in pixels, taken from display
        // metrics rather than this view's size.
        int rw = width > 0 ? (int) TypedValue.applyDimension(unit, width, metrics) : metrics.widthPixels;
        int rh = height > 0 ? (int) TypedValue.applyDimension(unit, height, metrics) : metrics.heightPixels;

        analysisRegion = new Rect(rx, ry, rx + rw, ry + rh);
        cropLocation = null;

        // Existing overlays are resized in place; each keeps its child index.
        for (OverlayView overlayView : analysisOverlayViews) {
            setAnalysisRegionLayoutParams((LayoutParams) overlayView.getLayoutParams());
            overlayView.requestLayout();
        }
    }

    public void setCompatCameraOrientationEnabled(boolean compatCameraOrientationEnabled) {
        this.compatOrientationEnabled = compatCameraOrientationEnabled;
    }

    @Override
    public void setFpsEnabled(boolean enabled) {
        // The fps view is created on the first enable only; disabling just clears the flag, which
        // stops onPreviewFrame from counting.
        if (fpsEnabled != enabled) {
            fpsEnabled = enabled;
            if (enabled && fpsView == null) {
                fpsView = new FpsOverlayView(getContext(), null);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Index -1 appends it as the last child so it draws above the preview and the
                // analysis overlays.
                addView(fpsView, -1, layoutParams);
                fpsView.resetCounters();
            }
        }
    }

    @Override
    public void setImageAnalyzer(ImageAnalyzer imageAnalyzer) {
        this.imageAnalyzer = imageAnalyzer;
    }

    @Override
    public boolean setTorchEnabled(boolean enabled) {
        if (camera == null) {
            ZLog.w("Camera1View", "set torch state before open Camera");
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Turning the torch off sets FLASH_MODE_AUTO. Returns false when no camera is open or
            // the camera rejects the parameters.
            parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_AUTO);
            camera.setParameters(parameters);
            return true;
        } catch (Exception e) {
            ZLog.w("Camera1View", "enableTorch error", e);
            return false;
        }
    }

    public void startPreview() {
        synchronized (cameraLock) {
            if (previewing) {
                ZLog.v("Camera1View", "startPreview canceled, camera is already previewing");
                return;
            }

            if (camera == null) {
                ZLog.v("Camera1View", "startPreview canceled, camera is not opened");
                return;
            }
            if (surfaceHolder == null) {
                ZLog.v("Camera1View", "startPreview canceled, surface is not prepared");
                return;
            }

            ZLog.v("Camera1View", "startPreview");

            try {
                // Clears the old callback before a new buffer sized for the current preview
                // parameters is queued.
                camera.setPreviewCallbackWithBuffer(null);

                Camera.Parameters p = camera.getParameters();
                Camera.Size previewSize = p.getPreviewSize();
                int previewFormat = p.getPreviewFormat();

                int bitsPerPixel = ImageFormat.getBitsPerPixel(previewFormat);
                // One buffer holds one frame: for a 640x480 NV21 preview at 12 bits per pixel this
                // is 640 * 480 * 12 / 8 = 460800 bytes. With a single buffer no new frame arrives
                // until onPreviewFrame returns it.
                byte[] previewBuffer = new byte[(previewSize.width * previewSize.height * bitsPerPixel) / 8];
                camera.addCallbackBuffer(previewBuffer);
                camera.setPreviewCallbackWithBuffer(previewCallback);

                // A failed orientation call is only logged; the preview still starts with whatever
                // orientation the camera had.
                try {
                    int rotation = getCameraRotationDegree();
                    camera.setDisplayOrientation(rotation);
                } catch (Exception e) {
                    ZLog.e("Camera1View", "setup camera display orientation failed:", e);
                }

                // The display surface is attached before the preview is started, so a failure
                // in setPreviewDisplay leaves the camera stopped and previewing false.
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();

                // Set only after startPreview returns, so startAutoFocus below, which needs
                // previewing true, can begin its loop.
                previewing = true;
                ZLog.v("Camera1View", "startPreview success");

                if (autoFocusSupported) {
                    startAutoFocus();
                }
            } catch (Exception e) {
                ZLog.e("Camera1View", "startPreview failed", e);
                previewing = false;
            }
        }
    }

    public void stopPreview() {
        synchronized (cameraLock) {
            // Keeps calls idempotent; surfaceChanged calls this before each restart.
            if (!previewing) {
                ZLog.v("Camera1View", "stopPreview canceled, camera is not previewing");
                return;
            }

            // Cleared before the camera check so the flag is reset even when the camera is already
            // gone.
            previewing = false;
            if (camera == null) {
                ZLog.v("Camera1View", "stopPreview canceled, camera is not opened");
                return;
            }

            ZLog.v("Camera1View", "stopPreview");

            try {
                camera.stopPreview();
                ZLog.v("Camera1View", "stopPreview success");
            } catch (Exception e) {
                ZLog.e("Camera1View", "stopPreview failed", e);
            }
        }
    }

    private void initSurfaceView(@NonNull Context context) {
        previewSurfaceView = new SurfaceView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // addViewInLayout adds the child without requesting a layout, which is enough inside the
        // constructor; index 0 keeps the preview beneath every overlay.
        addViewInLayout(previewSurfaceView, 0, layoutParams);
        // Kept invisible until openCameraById posts showSurface; releaseCamera hides it again.
        previewSurfaceView.setVisibility(View.INVISIBLE);
        previewSurfaceView.getHolder().addCallback(surfaceCallback);

        // One thread per view; it lives until onDestroy's posted task quits its looper.
        HandlerThread handlerThread = new HandlerThread("Camera1View-HandleThread");
        handlerThread.start();
        cameraHandler = new Handler(handlerThread.getLooper());
    }

    private void openCameraById(int cameraId) {
        // Runs on the camera handler thread. Reopening the same id is a no-op, and a different id
        // releases the current camera first.
        if (isCameraOpened()) {
            if (Camera1View.this.cameraId == cameraId) {
                ZLog.w("Camera1View", "camera is already opened");
                return;
            } else {
                releaseCamera();
            }
        }

        // A negative id picks the first back-facing camera; if there is none, nothing opens and
        // the surface stays hidden.
        if (cameraId < 0) {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int cid = 0; cid < numberOfCameras; cid++) {
                Camera.getCameraInfo(cid, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = cid;
                    break;
                }
            }
            if (cameraId < 0) {
                ZLog.e("Camera1View", "open camera failed, facing back camera is not found");
                return;
            }
        }

        // Posted before Camera.open, so the surface is shown even if the open then fails.
        post(this::showSurface);

        synchronized (cameraLock) {
            try {
                // On failure camera stays null and cameraId keeps its old value, so isCameraOpened
                // reports false.
                camera = Camera.open(cameraId);
                Camera1View.this.cameraId = cameraId;
            } catch (Exception e) {
                ZLog.e("Camera1View", "open camera failed", e);
            }
        }
    }

    private void releaseCamera() {
        synchronized (cameraLock) {
            // Runs on whatever thread calls it; the surface is hidden through post because view
            // changes belong on the UI thread.
            if (camera != null) {
                camera.release();
            }
            camera = null;
            cameraId = -1;
        }
        post(this::hideSurface);
    }

    private void hideSurface() {
        previewSurfaceView.setVisibility(View.INVISIBLE);
    }

    private void showSurface() {
        previewSurfaceView.setVisibility(View.VISIBLE);
    }

    private void setupCamera(CameraRequest cameraRequest) {
        // Three separate try blocks read fresh parameters each time, so a rejected preview size
        // does not stop the picture size or focus mode from being set.
        synchronized (cameraLock) {
            if (camera == null) {
                ZLog.e("Camera1View", "setup camera failed, camera is not opened");
                return;
            }
            try {
                Camera.Parameters params = camera.getParameters();
                Size previewSize = cameraRequest.getPreviewSize();
                if (previewSize != null) {
                    Size targetSize = new Size(previewSize.getWidth(), previewSize.getHeight());
                    Size bestSize = CameraHelper.chooseBestPreviewSize(camera, targetSize, false);
                    params.setPreviewSize(bestSize.getWidth(), bestSize.getHeight());
                } else {
                    // With no requested size, the view's current size is the target; before the
                    // first layout this is 0x0.
                    Size targetSize = new Size(getWidth(), getHeight());
                    Size bestSize = CameraHelper.chooseBestPreviewSize(camera, targetSize, false);
                    params.setPreviewSize(bestSize.getWidth(), bestSize.getHeight());
                }
                camera.setParameters(params);
            } catch (Exception e) {
                ZLog.e("Camera1View", "setup camera preview size failed:", e);
            }

            try {
                Camera.Parameters params = camera.getParameters();
                Size captureSize = cameraRequest.getCaptureSize();
                if (captureSize != null) {
                    Size targetSize = new Size(captureSize.getWidth(), captureSize.getHeight());
                    // Picture sizes come from the camera's own list, which may differ from the preview's.
                    Size bestSize = CameraHelper.chooseBestPreviewSize(camera, targetSize, true);
                    params.setPictureSize(bestSize.getWidth(), bestSize.getHeight());
                } else {
                    Size targetSize = new Size(getWidth(), getHeight());
                    Size bestSize = CameraHelper.chooseBestPreviewSize(camera, targetSize, true);
                    params.setPictureSize(bestSize.getWidth(), bestSize.getHeight());
                }
                camera.setParameters(params);
            } catch (Exception e) {
                ZLog.e("Camera1View", "setup camera picture size failed:", e);
            }

            try {
                // Focus preference is continuous picture, then continuous video, then auto; with
                // none of these the mode is left as is and the parameters are still written back.
                autoFocusSupported = false;
                Camera.Parameters params = camera.getParameters();
                List<String> supportedFocusModes = params.getSupportedFocusModes();
                if (supportedFocusModes != null) {
                    if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        autoFocusSupported = true;
                    }
                }
                camera.setParameters(params);
            } catch (Exception e) {
                ZLog.e("Camera1View", "setup camera focus mode failed:", e);
            }
        }
    }

    private int getCameraRotationDegree() {
        // getDisplay needs the view to be attached to a window.
        int displayRotation = getDisplay().getRotation();
        int displayDegree;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                displayDegree = 90;
                break;
            case Surface.ROTATION_180:
                displayDegree = 180;
                break;
            case Surface.ROTATION_270:
                displayDegree = 270;
                break;
            case Surface.ROTATION_0:
            default:
                displayDegree = 0;
                break;
        }
        ZLog.v("Camera1View", "Display Orientation=" + displayDegree);

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, cameraInfo);

        int cameraDegree;
        // Only the non-compat mode with a known camera id reads the sensor's real orientation.
        if (!compatOrientationEnabled && this.cameraId >= 0) {
            cameraDegree = cameraInfo.orientation;
        } else {
            cameraDegree = 90;
        }

        ZLog.v("Camera1View", "Camera Orientation=" + cameraDegree);

        int result;
        // Front camera example: sensor 270 and display 0 give (270 + 0) % 360 = 270, then (360 -
        // 270) % 360 = 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraDegree + displayDegree) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera example: sensor 90 and display ROTATION_90 give (90 - 90 + 360) % 360 =
            // 0; adding 360 keeps the result from going negative.
            result = (cameraDegree - displayDegree + 360) % 360;
        }

        ZLog.v("Camera1View", "Rotate Orientation=" + result);

        return result;
    }

    /**
     * The notify helpers are only run from Runnables given to post, so every capture listener is
     * called on the UI thread.
     */
    private void notifyDecodeFailure(ZCameraView.CaptureFailureListener captureFailureListener) {
        captureFailureListener.onCaptureFailure(new RuntimeException("can not decode image to bitmap"));
    }

    private void notifyNotOpenedFailure(ZCameraView.CaptureFailureListener captureFailureListener) {
        captureFailureListener.onCaptureFailure(new RuntimeException("camera is not opened"));
    }

    private void notifyCaptureFailure(ZCameraView.CaptureFailureListener captureFailureListener, Exception e) {
        captureFailureListener.onCaptureFailure(e);
    }

    private void postCaptureStart(@Nullable CaptureStartListener captureStartListener) {
        // Runs inside the camera's shutter callback; a null listener means nothing is posted.
        if (captureStartListener != null) {
            post(() -> notifyCaptureStart(captureStartListener));
        }
    }

    private void notifyCaptureStart(CaptureStartListener listener) {
        listener.onCaptureStart();
    }

    private void onPictureTaken(
            CaptureSuccessListener captureSuccessListener,
            CaptureFailureListener captureFailureListener,
            byte[] data,
            Camera camera
    ) {
        // The camera stops its preview after taking a picture, so the finally block restarts it
        // even when decoding throws.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            ZLog.e("Camera1View", "capture error", e);
        } finally {
            // previewing must be cleared first, or startPreview would return early as already
            // previewing.
            synchronized (cameraLock) {
                previewing = false;
                startPreview();
            }
        }

        if (bitmap != null) {
            // decodeStream returns null for data it cannot decode, which leads to the decode
            // failure below. The rotation is read when the picture arrives, not when capture was
            // requested.
            ImageData imageData = ImageData.fromBitmap(bitmap, getCameraRotationDegree());
            if (captureSuccessListener != null) {
                post(() -> notifyCaptureSuccess(captureSuccessListener, imageData));
            }
        } else {
            if (captureFailureListener != null) {
                post(() -> notifyDecodeFailure(captureFailureListener));
            }
        }
    }

    private void notifyCaptureSuccess(CaptureSuccessListener captureSuccessListener, ImageData imageData) {
        captureSuccessListener.onCaptureSuccess(imageData);
    }

    private static int findCameraByLensFacing(@CameraCompat.LensFacing int lensFacing) {
        // Lens facing 0 selects the first back camera and 1 the first front camera; any other
        // value, or no match, returns 0.
        int cameraId = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int cid = 0; cid < numberOfCameras; cid++) {
            Camera.getCameraInfo(cid, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                    && lensFacing == 0) {
                cameraId = cid;
                break;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    && lensFacing == 1) {
                cameraId = cid;
                break;
            }
        }
        return cameraId;
    }

    private void setAnalysisRegionLayoutParams(LayoutParams layoutParams) {
        // A region gives the overlay a fixed size offset by left and top margins inside the
        // FrameLayout.
        if (analysisRegion != null) {
            layoutParams.width = analysisRegion.width();
            layoutParams.height = analysisRegion.height();
            layoutParams.setMargins(analysisRegion.left, analysisRegion.top, 0, 0);
        } else {
            // Margins are reset so a region set earlier does not leave an offset behind.
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    private void stopAndReleaseCamera() {
        // Stops before releasing; closeCamera runs this on the camera handler thread.
        stopPreview();
        releaseCamera();
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            ZLog.v("Camera1View", "surfaceChanged " + width + "x" + height);
            // A restart reapplies the display orientation, since startPreview recomputes it each
            // time.
            surfaceHolder = holder;
            if (isCameraOpened()) {
                stopPreview();
                startPreview();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            ZLog.v("Camera1View", "surfaceCreated");
            // Only the holder is stored; the preview starts on the surfaceChanged call that
            // follows.
            surfaceHolder = holder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            ZLog.v("Camera1View", "surfaceDestroyed");
            // A destroy for a holder that has already been replaced is ignored so the current one
            // stays.
            if (surfaceHolder != holder) {
                return;
            }
            surfaceHolder = null;
            if (previewing) {
                stopPreview();
            }
        }
    };

    private final Handler autoFocusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Message 100 arrives on the main looper but the focus call runs on
            // CameraHelper.cameraExecutor, away from the main thread.
            if (msg.what == 100) {
                CameraHelper.cameraExecutor.execute(() -> {
                    startAutoFocus();
                });
            } else {
                super.handleMessage(msg);
            }
        }
    };

    private void startAutoFocus() {
        synchronized (cameraLock) {
            if (camera == null) {
                return;
            }
            if (!previewing) {
                return;
            }
            if (!autoFocusSupported) {
                return;
            }
            if (autoFocusing) {
                return;
            }

            // Drops any pending retry so only one focus loop is scheduled.
            autoFocusHandler.removeMessages(100);
            try {
                ZLog.v("Camera1View", "autoFocus start");
                autoFocusing = true;
                // Any running focus is cancelled and the mode set back to FOCUS_MODE_AUTO before a
                // new autoFocus call.
                camera.cancelAutoFocus();
                Camera.Parameters params = camera.getParameters();
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
                camera.autoFocus((success, cam) -> onAutoFocusDone(success, cam));
            } catch (Exception e) {
                autoFocusing = false;
                ZLog.e("Camera1View", "autoFocus failed", e);
            }
        }
    }

    private void onAutoFocusDone(boolean success, Camera camera) {
        autoFocusing = false;
        ZLog.v("Camera1View", "autoFocus finished: " + success);
        // Retries after 5000 ms on success and 1000 ms on failure; the loop ends when
        // startAutoFocus finds no camera, no preview or no autofocus support.
        autoFocusHandler.sendEmptyMessageDelayed(100, success ? 5000 : 1000);
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            ZLog.v("Camera1View", "analysis start");

            Bitmap bitmap = null;
            try {
                // Every delivered frame counts toward the fps figure, including frames skipped
                // below.
                if (isFpsEnabled() && fpsView != null) {
                    fpsView.onFrame();
                }

                if (data == null) {
                    return;
                }
                // A frame that arrives while one is still being analyzed is dropped.
                if (analyzing) {
                    return;
                }
                analyzing = true;

                String info = "onPreviewFrame skipped";
                if (imageAnalyzer != null && imageAnalyzer.available()) {
                    int rotate = getCameraRotationDegree();

                    Camera.Parameters params = camera.getParameters();
                    Camera.Size previewSize = params.getPreviewSize();
                    int format = ImageData.parseFormatFromImageFormat(params.getPreviewFormat());

                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    // Built from the raw preview bytes with the preview size, format and current
                    // rotation, so the analyzer knows how the image is turned.
                    ImageData imageData = ImageData.fromYuvBytes(data, format, previewSize.width, previewSize.height, rotate);

                    if (analysisRegion != null) {
                        Location cropLocation = computeCropLocation(analysisRegion, previewSize, rotate);
                        imageData.setCropLocation(cropLocation);
                    }

                    // analysis returns false when the analyzer will not take the frame; the image
                    // is then released here, otherwise the analyzer keeps it.
                    boolean busy = !imageAnalyzer.analysis(imageData);
                    if (busy) {
                        imageData.release();
                    } else {
                        if (isFpsEnabled() && fpsView != null) {
                            fpsView.onAnalysisFrame();
                        }
                    }
                    info = "onPreviewFrame finished";
                }

                ZLog.v("Camera1View", info);
            } catch (final Exception e) {
                ZLog.e("Camera1View", "onPreviewFrame failed", e);
            } finally {
                // Returns the single preview buffer to the camera; without it no further frames
                // would be delivered. It is skipped once the camera has been released.
                synchronized (cameraLock) {
                    if (Camera1View.this.camera != null) {
                        Camera1View.this.camera.addCallbackBuffer(data);
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                analyzing = false;
            }
        }
    };

    private Location computeCropLocation(Rect analysisRegion, Camera.Size previewSize, int rotate) {
        if (cropLocation == null) {
            // The region is turned by the inverse angle, for example 90 becomes 270, then the
            // view-sized bound is rotated and scaled to the preview size through
            // Location.rotateBound and resizeBound; the result is cached until cropLocation is
            // cleared.
            rotate = (360 - rotate) % 360;
            Location location = new Location(analysisRegion, new Size(getWidth(), getHeight()));
            location = Location.rotateBound(location, rotate);
            location = Location.resizeBound(location, previewSize.width, previewSize.height);
            cropLocation = location;
        }
        return cropLocation;
    }
}
