/*
 * Wraps a CameraX PreviewView in a FrameLayout and binds preview, frame analysis and still capture
 * to a lifecycle owner as one use-case group that shares a viewport. Opening is posted once the
 * view is attached, then goes from the provider future to bindCamera on the main executor;
 * closeCamera unbinds and hides the preview. Each analysis frame becomes ImageData, is tagged with
 * where the analysis region lies in the image, and is handed to the ImageAnalyzer on a single
 * background thread. Focus and metering rerun in a timed loop at a tapped point, the
 * analysis-region centre or the view centre, and overlay views are sized to the analysis region.
 */
package com.ixvoro.android.zview.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.PointF;
import com.ixvoro.android.zview.core.Size;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;

import androidx.camera.view.PreviewView;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.opencv.core.Mat;

import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.Camera;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.ViewPort;

import androidx.camera.camera2.internal.Camera2CameraInfoImpl;

public final class CameraView extends FrameLayout implements ZCameraView {

    /**
     * Fills this layout from (0,0), so its coordinates match this view's; analysis-region and
     * focus-point math relies on that.
     */
    private final PreviewView previewView;
    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    /**
     * Stays null until the first bind stores it; while null, capture reports "camera is not
     * opened" instead of capturing.
     */
    private ImageCapture imageCapture;
    /**
     * Read on the analysis thread for each frame; null or unavailable means frames are closed
     * without analysis.
     */
    private ImageAnalyzer imageAnalyzer;
    private boolean focusOnTapEnabled = true;
    /**
     * Tap position in this view's pixels; it overrides the default metering point and is cleared 5
     * s after being set, on each bind and on each analysis-region change.
     */
    private PointF manualFocusPoint = null;
    /**
     * Created on the first bind and reused by later binds, so frames are analysed one at a time,
     * in order.
     */
    private ExecutorService analysisExecutor;
    /**
     * Holds only the latest open request made while detached; onAttachedToWindow posts it and
     * closeCamera drops it.
     */
    private Runnable pendingOpenCamera = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean fpsEnabled = false;
    private FpsOverlayView fpsView;
    /**
     * Analysis region in this view's pixels; null means the whole view is analysed and metering
     * uses the view centre.
     */
    private Rect analysisRegion;
    /**
     * Overlays whose layout params follow analysisRegion; kept so setAnalysisRegion can resize
     * each of them.
     */
    private final Set<OverlayView> analysisRegionOverlays = new HashSet<>();

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The framework saves and restores view state only for views with an id.
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        //preview
        previewView = new PreviewView(context);
        previewView.setId(generateViewId());
        // addViewInLayout puts the preview at index 0 without requesting a layout pass, keeping it
        // beneath every overlay added later; it stays invisible until a camera is bound.
        addViewInLayout(previewView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        previewView.setVisibility(INVISIBLE);
        //tap to focus
        setOnTouchListener(this::onTouchEvent);
    }

    private PreviewView getPreviewView() {
        return previewView;
    }

    private static Thread newAnalysisThread(Runnable runnable) {
        return new Thread(runnable, "CameraXAnalysis");
    }

    /**
     * Camera filter for an explicit index: an in-range index keeps just that entry, e.g. index 1
     * with two cameras keeps the second one.
     */
    private static List filterCameraInfos(int cameraInfoIndex, List cameraInfos) {
        if (cameraInfoIndex < cameraInfos.size()) {
            return Collections.singletonList(cameraInfos.get(cameraInfoIndex));
        } else {
            // Index out of range: prefer a camera whose info reports 1, otherwise keep all cameras
            for (Object cameraInfoItem : cameraInfos) {
                CameraInfo cameraInfo = (CameraInfo) cameraInfoItem;
                try {
                    if (cameraInfo instanceof Camera2CameraInfoImpl) {
                        Camera2CameraInfoImpl camera2CameraInfo = (Camera2CameraInfoImpl) cameraInfo;
                        Integer internalCameraIndex = camera2CameraInfo.getLensFacing();
                        if (internalCameraIndex != null && internalCameraIndex == 1) {
                            return Collections.singletonList(cameraInfo);
                        }
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
            // Reached when no entry reports lens facing 1, including entries skipped because their
            // check threw, so CameraX chooses among all cameras.
            return cameraInfos;
        }
    }

    /**
     * A non-negative camera id selects by list position through filterCameraInfos; otherwise
     * lensFacing -1 gives CameraX's default back camera, 0 is passed to CameraX as 1, and any
     * other value as 0.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private static androidx.camera.core.CameraSelector buildCameraSelector(CameraRequest request) {
        int cameraIndex = request.getCameraId();
        if (cameraIndex >= 0) {
            return new androidx.camera.core.CameraSelector.Builder().addCameraFilter((cameraInfos) -> filterCameraInfos(cameraIndex, cameraInfos)).build();
        } else {
            int lensFacing = request.getLensFacing();
            if (lensFacing == -1) {
                return androidx.camera.core.CameraSelector.DEFAULT_BACK_CAMERA;
            }
            int lensFacingInternally = lensFacing == 0 ? 1 : 0;
            return new androidx.camera.core.CameraSelector.Builder().requireLensFacing(lensFacingInternally).build();
        }
    }

    /**
     * Runs from the 5 s timeout posted by setManualFocusPoint, so later metering falls back to the
     * region or view centre.
     */
    private void clearPendingFocusPoint() {
        manualFocusPoint = null;
    }

    /**
     * Runs on the analysis executor for each frame: counts it for the fps overlay, converts YUV to
     * a Mat and ImageData, attaches the analysis region in image coordinates, then lets the
     * analyzer decide who owns the data.
     */
    private void analyzeImage(androidx.camera.core.ImageProxy imageProxy) {
        ZLog.v("CameraView", "analysis start");
        Bitmap bitmap = null;
        try {
            // Every delivered frame is counted here, whether or not it is analysed.
            if (fpsEnabled) {
                FpsOverlayView localFpsOverlayView = fpsView;
                if (localFpsOverlayView != null) {
                    localFpsOverlayView.onFrame();
                }
            }
            ImageAnalyzer localImageAnalyzer = imageAnalyzer;
            String message;
            // A missing or unavailable analyzer skips the frame, which is still closed in finally.
            if (localImageAnalyzer != null && localImageAnalyzer.available()) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                Mat mat = YuvConverter.yuv420ToMat(imageProxy);
                if (mat != null) {
                    ImageData imageData = ImageData.fromYuvMat(mat, 301, imageProxy.getImageInfo().getRotationDegrees());
                    // 预览视图上的分析区域；未设置时为整个预览视图
                    RectF cropPreviewRegion = analysisRegion != null
                            ? new RectF(analysisRegion)
                            : new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    //[imageRect → previewRect]
                    Matrix mat33 = computeImageToViewMatrix(previewView, imageProxy);
                    //[previewRect → imageRect]
                    mat33.invert(mat33);
                    // 分析区域在图像中的位置
                    RectF crop = new RectF();
                    // The inverted image-to-view matrix takes the view-space region into image
                    // space, e.g. at rotation 0 a 720x1280 crop shown in a 360x640 view maps view
                    // rect (0,0,180,320) to image rect (0,0,360,640).
                    mat33.mapRect(crop, cropPreviewRegion);
                    // The location pairs the mapped crop with the full frame size from the proxy,
                    // not with the crop rect size.
                    Size crop2 = new Size(imageProxy.getWidth(), imageProxy.getHeight());
                    Location cropLocation = new Location(crop, crop2);
                    imageData.setCropLocation(cropLocation);
                    // Returning true hands imageData to the analyzer; otherwise it is released
                    // here. Only consumed frames count toward the analysis fps.
                    boolean consumed = imageAnalyzer.analysis(imageData);
                    if (consumed) {
                        if (fpsEnabled) {
                            FpsOverlayView localFpsOverlayView = fpsView;
                            if (localFpsOverlayView != null) {
                                localFpsOverlayView.onAnalysisFrame();
                            }
                        }
                    } else {
                        imageData.release();
                    }
                }
                message = "analysis finished";
            } else {
                message = "analysis skipped";
            }
            ZLog.v("CameraView", message);
        } catch (Throwable e) {
            ZLog.e("CameraView", "analyser error", e);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            // Closing the proxy returns the frame buffer to CameraX; without it no further frames
            // would be delivered.
            imageProxy.close();
        }
    }

    /**
     * Builds preview, analysis and capture use cases at the display rotation, replaces any earlier
     * binding with one UseCaseGroup, shows the preview and starts the focus loop.
     */
    private void bindCamera(LifecycleOwner lifecycleOwner,
                            ProcessCameraProvider cameraProvider,
                            CameraRequest request) {
        if (analysisExecutor == null) {
            analysisExecutor = Executors.newSingleThreadExecutor(CameraView::newAnalysisThread);
        }
        //相机
        androidx.camera.core.CameraSelector cameraSelector = buildCameraSelector(request);
        //preview
        int rotation;
        // getDisplay() is null while detached; the resulting exception falls back to rotation 0.
        try {
            rotation = getDisplay().getRotation();
        } catch (Exception e) {
            rotation = 0;
        }
        Preview.Builder previewBuilder = new Preview.Builder().setTargetRotation(rotation);
        // With no requested size, preview and analysis both target 720x1280; in CameraX a target
        // resolution is a preference, not a guaranteed size.
        if (request.getPreviewSize() != null) {
            Size size = request.getPreviewSize();
            previewBuilder.setTargetResolution(new android.util.Size(size.getWidth(), size.getHeight()));
        } else {
            previewBuilder.setTargetResolution(new android.util.Size(720, 1280));
        }
        new androidx.camera.camera2.interop.Camera2Interop.Extender<>(previewBuilder);
        Preview preview = previewBuilder.build();
        //analyzer
        ImageAnalysis.Builder analysisBuilder = new ImageAnalysis.Builder()
                .setBackpressureStrategy(0)
                ;
        new androidx.camera.camera2.interop.Camera2Interop.Extender<>(analysisBuilder);
        if (request.getAnalysisSize() != null) {
            Size size = request.getAnalysisSize();
            analysisBuilder.setTargetResolution(new android.util.Size(size.getWidth(), size.getHeight()));
        } else {
            analysisBuilder.setTargetResolution(new android.util.Size(720, 1280));
        }
        ImageAnalysis analysis = analysisBuilder.build();
        // Frames go to analyzeImage on the single analysis thread.
        analysis.setAnalyzer(analysisExecutor, this::analyzeImage);
        //capture
        ImageCapture.Builder captureBuilder = new ImageCapture.Builder()
                .setTargetRotation(rotation)
                ;
        if (request.getCaptureSize() != null) {
            Size size = request.getCaptureSize();
            captureBuilder.setTargetResolution(new android.util.Size(size.getWidth(), size.getHeight()));
        } else {
            captureBuilder.setCaptureMode(0);
        }
        ImageCapture imageCapture = captureBuilder.build();
        this.imageCapture = imageCapture;
        //bind
        cameraProvider.unbindAll();
        // unbindAll just before makes a reopen replace the earlier use cases rather than add to
        // them; the shared viewport, built from the preview's width-to-height ratio, makes all
        // three outputs use the same field of view.
        ViewPort viewport = new ViewPort.Builder(
                new Rational(previewView.getWidth(), previewView.getHeight()),
                rotation
        )
                .build();
        Camera camera = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, new UseCaseGroup.Builder().addUseCase(preview).addUseCase(analysis).addUseCase(imageCapture).setViewPort(viewport).build());
        this.camera = camera;
        previewView.setVisibility(VISIBLE);
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // Each bind starts without a tap point, so the loop meters at the region or view centre.
        clearManualFocusPoint();
        startFocusMetering();
    }

    /**
     * Path for an already attached view; it only requests the provider, and binding follows in
     * onCameraProviderReady.
     */
    private void openCameraNow(LifecycleOwner lifecycleOwner,
                               CameraRequest request) {
        requestCameraProvider(lifecycleOwner, request);
    }

    private static void notifyCameraNotOpened(CaptureFailureListener callback) {
        callback.onCaptureFailure(new RuntimeException("camera is not opened"));
    }

    /**
     * Runs on the main executor after the metering future completes, so get() does not block. If
     * get throws, no retry is posted and that chain of focus runs ends.
     */
    private void scheduleFocusRetry(ListenableFuture future) {
        try {
            // 根据 FocusMeteringResult 的结果，设置 1s 或 2s 后重新触发 “定点测光对焦”
            FocusMeteringResult result = (FocusMeteringResult) future.get();
            long delay = result.isFocusSuccessful() ? 2000 : 1000;
            mainHandler.postDelayed(this::startFocusMetering, delay);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Main-executor callback of the provider future. A failed future is logged and the bind is
     * still tried with the current cameraProvider; any bind exception is logged, not rethrown.
     */
    private void onCameraProviderReady(ListenableFuture future,
                                       LifecycleOwner lifecycleOwner,
                                       CameraRequest request) {
        try {
            cameraProvider = (ProcessCameraProvider) future.get();
        } catch (ExecutionException | InterruptedException e) {
            ZLog.w("CameraView", "get CameraProvider failed", e);
        }
        try {
            bindCamera(lifecycleOwner, cameraProvider, request);
        } catch (Exception e) {
            ZLog.w("CameraView", "bind CameraProvider failed", e);
        }
    }

    /**
     * Touch listener, separate from View.onTouchEvent(MotionEvent). ACTION_UP only performs a
     * click; every other action, including each ACTION_MOVE, moves the focus point and restarts
     * metering when tap focus is on, consuming the event.
     */
    private boolean onTouchEvent(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return view.performClick();
        }
        if (focusOnTapEnabled) {
            setManualFocusPoint(event.getX(), event.getY());
            startFocusMetering();
            return true;
        }
        return false;
    }

    /**
     * The listener runs on the main executor, so bindCamera runs on the main thread when reached
     * this way.
     */
    private void requestCameraProvider(LifecycleOwner lifecycleOwner,
                                       CameraRequest request) {
        ListenableFuture future = ProcessCameraProvider.getInstance(getContext());
        future.addListener(() -> onCameraProviderReady(future, lifecycleOwner, request), androidx.core.content.ContextCompat.getMainExecutor(getContext()));
    }

    /**
     * Coordinates are in this view's pixels and go to the preview's factory, which matches because
     * the preview fills this view from (0,0); e.g. a 1080x1920 preview with no tap and no region
     * meters at (540, 960).
     */
    private MeteringPoint getFocusPoint() {
        MeteringPointFactory factory = previewView.getMeteringPointFactory();
        PointF localManualFocusPoint = manualFocusPoint;
        if (localManualFocusPoint != null) {
            return factory.createPoint(localManualFocusPoint.getX(), localManualFocusPoint.getY());
        } else {
            Rect localAnalysisRegion = analysisRegion;
            if (localAnalysisRegion != null) {
                return factory.createPoint(localAnalysisRegion.centerX(), localAnalysisRegion.centerY());
            } else {
                return factory.createPoint(previewView.getWidth() >> 1, previewView.getHeight() >> 1);
            }
        }
    }

    /**
     * Cancels any running action, then starts AF/AE/AWB at getFocusPoint; its completion posts the
     * next run through scheduleFocusRetry, so metering repeats. Does nothing until a bind has set
     * camera.
     */
    private void startFocusMetering() {
        Camera localCamera = camera;
        if (localCamera == null) {
            return;
        }
        try {
            // A cancel failure is only logged so a new action is still attempted.
            localCamera.getCameraControl().cancelFocusAndMetering();
        } catch (Exception e) {
            ZLog.w("CameraView", "cancel focus error", e);
        }
        try {
            //测光点：手动对焦点、分析区域中心或预览视图中心
            MeteringPoint focusPoint = getFocusPoint();
            //7：自动对焦（AF）、自动曝光（AE）、自动白平衡（AWB）
            FocusMeteringAction droFocus = new FocusMeteringAction.Builder(focusPoint, 7)
                    .setAutoCancelDuration(5, TimeUnit.SECONDS)
                    .build();
            //定点测光对焦（影响自动曝光和自动对焦）
            ListenableFuture result = localCamera.getCameraControl().startFocusAndMetering(droFocus);
            // The 5 s auto-cancel above matches the lifetime of a manual focus point.
            result.addListener(() -> scheduleFocusRetry(result), androidx.core.content.ContextCompat.getMainExecutor(getContext()));
        } catch (Exception e) {
            ZLog.w("CameraView", "set focus error", e);
        }
    }

    /**
     * Deferred path stored in pendingOpenCamera and posted by onAttachedToWindow; it also only
     * requests the provider.
     */
    private void openCameraWhenAttached(LifecycleOwner lifecycleOwner,
                                        CameraRequest request) {
        requestCameraProvider(lifecycleOwner, request);
    }

    /**
     * Places an overlay exactly over analysisRegion with a top-left margin and the region size,
     * e.g. Rect(40,100,680,500) gives 640x400 at margins (40,100); with no region the overlay
     * fills the view.
     */
    private void setAnalysisRegionLayoutParams(LayoutParams params) {
        if (analysisRegion != null) {
            params.width = analysisRegion.width();
            params.height = analysisRegion.height();
            params.setMargins(analysisRegion.left, analysisRegion.top, 0, 0);
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params.setMargins(0, 0, 0, 0);
        }
    }

    @Override
    public void openCamera(LifecycleOwner lifecycleOwner) {
        openCamera(lifecycleOwner, new CameraRequest.Builder().build());
    }

    @Override
    public void openCamera(LifecycleOwner lifecycleOwner, int cameraId) {
        openCamera(lifecycleOwner, new CameraRequest.Builder().cameraId(cameraId).build());
    }

    @Override
    public void openCameraByLensFacing(LifecycleOwner lifecycleOwner, @CameraCompat.LensFacing int lensFacing) {
        openCamera(lifecycleOwner, new CameraRequest.Builder().lensFacing(lensFacing).build());
    }

    /**
     * Opening is posted rather than run inline: an attached view posts at once, a detached one
     * waits for onAttachedToWindow. A second call while detached replaces the pending request.
     */
    @Override
    @SuppressLint("UnsafeOptInUsageError")
    public void openCamera(LifecycleOwner lifecycleOwner, CameraRequest request) {
        if (isAttachedToWindow()) {
            post(() -> openCameraNow(lifecycleOwner, request));
        } else {
            pendingOpenCamera = () -> openCameraWhenAttached(lifecycleOwner, request);
        }
    }

    /**
     * Captures the full frame without cropping.
     */
    @Override
    public void capture(CaptureStartListener startCallback, CaptureSuccessListener successCallback, CaptureFailureListener failureCallback) {
        capture(startCallback, successCallback, failureCallback, null);
    }

    /**
     * Takes an in-memory JPEG on CaptureExecutor, decodes it, optionally crops it to cropRegion
     * given in preview-view pixels, and reports on the main thread. Each callback may be null.
     */
    public void capture(CaptureStartListener startCallback, CaptureSuccessListener successCallback, CaptureFailureListener failureCallback, RectF cropRegion) {
        if (imageCapture == null) {
            if (failureCallback != null) {
                post(() -> notifyCameraNotOpened(failureCallback));
            }
            return;
        }
        imageCapture.takePicture(CaptureExecutor.INSTANCE, new ImageCapture.OnImageCapturedCallback() {

            @Override
            public void onCaptureSuccess(androidx.camera.core.ImageProxy imageProxy) {
                // The start notification is posted only once the image has arrived, before
                // decoding.
                if (startCallback != null) {
                    post(() -> notifyCaptureStart(startCallback));
                }
                Bitmap imageData = null;
                try {
                    ByteBuffer buffer = imageProxy.getPlanes()[0].getBuffer();
                    // Plane 0 holds the encoded image bytes; rewind makes the read start at the
                    // beginning whatever the buffer's position.
                    byte[] bytes = new byte[buffer.capacity()];
                    buffer.rewind();
                    buffer.get(bytes);
                    // decodeStream returns null for data it cannot decode; that ends in the
                    // failure callback, directly or through the exception cropping then throws.
                    imageData = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                    // 按 cropRegion 剪裁
                    if (cropRegion != null) {
                        // [imageRect → previewRect]
                        Matrix mat33 = computeImageToViewMatrix(getPreviewView(), imageProxy);
                        // [previewRect → imageRect]
                        mat33.invert(mat33);
                        RectF cropRegionInImage = new RectF();
                        mat33.mapRect(cropRegionInImage, cropRegion);
                        // 执行剪裁
                        Bitmap croppedImageData = Bitmap.createBitmap(imageData,
                                (int) cropRegionInImage.left, (int) cropRegionInImage.top,
                                (int) cropRegionInImage.width(), (int) cropRegionInImage.height());
                        // createBitmap can return the source itself when the region covers the
                        // whole bitmap, so the original is recycled only if a new bitmap was made.
                        if (imageData != croppedImageData) {
                            imageData.recycle();
                        }
                        imageData = croppedImageData;
                    }
                } catch (Exception e) {
                    // Decode or crop errors, such as a region mapped outside the bitmap, recycle
                    // any bitmap and lead to the failure callback.
                    ZLog.e("CameraView", "capture error", e);
                    if (imageData != null) {
                        imageData.recycle();
                        imageData = null;
                    }
                } finally {
                    imageProxy.close();
                }
                // Success is posted whenever a bitmap survives, even with a null success callback,
                // so the shutter sound still plays.
                if (imageData != null) {
                    final Bitmap finalData = imageData;
                    post(() -> deliverCapture(imageProxy, finalData, successCallback));
                } else if (failureCallback != null) {
                    post(() -> notifyCaptureFailure(failureCallback));
                }
            }

            @Override
            public void onError(ImageCaptureException exception) {
                if (failureCallback != null) {
                    post(() -> notifyCaptureError(failureCallback, exception));
                }
            }

            // Runs on the main thread: plays the shutter click, wraps the bitmap with the
            // capture's rotation in ImageData and passes it to the callback.
            private void deliverCapture(androidx.camera.core.ImageProxy imageProxy, Bitmap imageData, CaptureSuccessListener callback) {
                //shutter sound
                new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
                ImageData newImageData = ImageData.fromBitmap(imageData, imageProxy.getImageInfo().getRotationDegrees());
                if (callback != null) {
                    callback.onCaptureSuccess(newImageData);
                }
            }

            private void notifyCaptureStart(CaptureStartListener callback) {
                callback.onCaptureStart();
            }

            private void notifyCaptureError(CaptureFailureListener callback, ImageCaptureException exception) {
                callback.onCaptureFailure(exception);
            }

            // Used when decoding or cropping left no bitmap.
            private void notifyCaptureFailure(CaptureFailureListener callback) {
                callback.onCaptureFailure(new RuntimeException("can not decode image to bitmap"));
            }

        });
    }

    /**
     * 将相机传来的图像剪裁区域矩形，映射到预览画面的视图。
     */
    public Matrix computeImageToViewMatrix(PreviewView previewView, androidx.camera.core.ImageProxy imageProxy) {
        // Pairs the proxy's crop-rect corners with the preview's corners, shifted by the frame
        // rotation; only the preview's width and height are used.
        Rect cropRect = imageProxy.getCropRect();
        int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
        //定义图像剪裁区域的 4 个顶点坐标（依次为：左上、右上、右下、左下）
        float[] jpegSrc = {cropRect.left, cropRect.top, cropRect.right, cropRect.top, cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        //默认 视图矩形 的 4 个顶点坐标（依次为：左上、右上、右下、左下）
        float[] viewSrc = {0, 0, previewView.getWidth(), 0, previewView.getWidth(), previewView.getHeight(), 0, previewView.getHeight()};
        float[] viewDst = viewSrc.clone();
        // 按旋转角度循环移位视图顶点，每 90° 移动一个顶点（两个坐标值）
        int rotateOffset = rotationDegrees / 90 * 2;
        // Example: rotation 90 gives offset 2, so viewDst is (W,0),(W,H),(0,H),(0,0) and the
        // crop's top-left lands at the view's top-right, a clockwise quarter turn; rotation 0
        // leaves the corners in place.
        for (int i = 0; i < viewDst.length; i++) {
            viewDst[i] = viewSrc[(i + rotateOffset) % viewDst.length];
        }
        // 把剪裁区域的 4 个顶点映射到视图的 4 个顶点
        Matrix matrix = new Matrix();
        // Four point pairs fix the mapping fully; analyzeImage and capture invert it to go from
        // view to image.
        matrix.setPolyToPoly(jpegSrc, 0, viewDst, 0, 4);
        return matrix;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Drops the tap point without restarting metering; bindCamera and setAnalysisRegion call
     * startFocusMetering right after.
     */
    public void clearManualFocusPoint() {
        manualFocusPoint = null;
    }

    /**
     * Coordinates are in this view's pixels. Each call posts its own 5 s clear, and the point
     * takes effect the next time startFocusMetering runs.
     */
    public void setManualFocusPoint(float x, float y) {
        manualFocusPoint = new PointF(x, y);
        mainHandler.postDelayed(this::clearPendingFocusPoint, 5000);
    }

    /**
     * When disabled, touches other than ACTION_UP are not consumed.
     */
    public void setFocusOnTapEnabled(boolean enabled) {
        focusOnTapEnabled = enabled;
    }

    /**
     * Checks for a flash unit, then blocks for up to 1 s waiting for the torch LiveData to deliver
     * a value through a one-shot observer; a timeout, a null or a value other than ON or OFF gives
     * UNKNOWN.
     */
    @Override
    @TorchState
    public int getTorchState() {
        Camera localCamera = camera;
        if (localCamera == null) {
            ZLog.w("CameraView", "set torch state before open Camera");
            return TorchState.UNKNOWN;
        }
        try {
            if (!localCamera.getCameraInfo().hasFlashUnit()) {
                ZLog.w("CameraView", "can not find flash");
                return TorchState.UNSUPPORTED;
            }
            final CountDownLatch latch = new CountDownLatch(1);
            final LiveData state = localCamera.getCameraInfo().getTorchState();
            // observeForever must be called on the main thread; a value already set is delivered
            // during registration, so the latch then opens at once.
            state.observeForever(new androidx.lifecycle.Observer() {
                @Override
                public void onChanged(Object o) {
                    state.removeObserver(this);
                    latch.countDown();
                }
            });
            // On timeout the observer stays registered until a value arrives, then removes itself.
            if (!latch.await(1, TimeUnit.SECONDS)) {
                return TorchState.UNKNOWN;
            }
            Integer value = (Integer) state.getValue();
            if (value == null) {
                return TorchState.UNKNOWN;
            }
            //noinspection WrongConstant
            int value2 = value;
            // The raw CameraX value is compared with this library's constants, which share the
            // values ON = 1 and OFF = 0.
            if (value2 == TorchState.ON) {
                return TorchState.ON;
            } else if (value2 == TorchState.OFF) {
                return TorchState.OFF;
            }
            return TorchState.UNKNOWN;
        } catch (Exception e) {
            ZLog.w("CameraView", "enableTorch error", e);
        }
        return TorchState.UNKNOWN;
    }

    /**
     * Returns true once the torch request is issued; the CameraX future that reports its outcome
     * is not awaited.
     */
    @Override
    public boolean setTorchEnabled(boolean enabled) {
        Camera localCamera = camera;
        if (localCamera == null) {
            ZLog.w("CameraView", "can not enable or disable torch before open Camera");
            return false;
        }
        try {
            if (!localCamera.getCameraInfo().hasFlashUnit()) {
                ZLog.w("CameraView", "can not find flash");
                return false;
            }
            localCamera.getCameraControl().enableTorch(enabled);
            return true;
        } catch (Exception e) {
            ZLog.w("CameraView", "enableTorch error", e);
        }
        return false;
    }

    @Override
    public boolean isFpsEnabled() {
        return fpsEnabled;
    }

    /**
     * The overlay is created and added on the first enable and kept afterwards; disabling only
     * stops analyzeImage from counting frames, and re-enabling does not reset the counters.
     */
    @Override
    public void setFpsEnabled(boolean enabled) {
        if (fpsEnabled != enabled) {
            fpsEnabled = enabled;
            if (enabled && fpsView == null) {
                fpsView = new FpsOverlayView(getContext(), null);
                LayoutParams fpsLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Index -1 appends, putting the fps overlay above every child added before it.
                addView(fpsView, -1, fpsLp);
                fpsView.resetCounters();
            }
        }
    }

    @Override
    public void addAnalysisRegionOverlayView(OverlayView overlayView) {
        // With an fps overlay as last child, getChildCount() - 1 inserts just below it, e.g.
        // children [preview, fps] give index 1; without one, -1 appends.
        int index = fpsView != null ? (getChildCount() - 1) : -1;
        LayoutParams lp = new LayoutParams(0, 0);
        setAnalysisRegionLayoutParams(lp);
        addView(overlayView, index, lp);
        analysisRegionOverlays.add(overlayView);
    }

    @Override
    public List<OverlayView> getAllAnalysisRegionCustomOverlayViews() {
        // Returns a new list in the set's iteration order, not insertion order, so callers can
        // change it freely.
        return new ArrayList<>(analysisRegionOverlays);
    }

    @Override
    public void removeAnalysisRegionCustomOverlayView(OverlayView overlayView) {
        analysisRegionOverlays.remove(overlayView);
        removeView(overlayView);
    }

    @Override
    public void setImageAnalyzer(ImageAnalyzer analyzer) {
        // Takes effect from the next frame, since the field is read on the analysis thread.
        imageAnalyzer = analyzer;
    }

    /**
     * Converts x, y, width and height from the given TypedValue unit to pixels, e.g. 20 dp at
     * density 2.0 gives 40 px; a width or height of zero or less means the full display width or
     * height in pixels, not this view's size.
     */
    @Override
    public void setAnalysisRegion(int x, int y, int width, int height, int unit) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int left = (int) TypedValue.applyDimension(unit, x, metrics);
        int top = (int) TypedValue.applyDimension(unit, y, metrics);
        int w;
        if (width > 0) {
            w = (int) TypedValue.applyDimension(unit, width, metrics);
        } else {
            w = metrics.widthPixels;
        }
        int h;
        if (height > 0) {
            h = (int) TypedValue.applyDimension(unit, height, metrics);
        } else {
            h = metrics.heightPixels;
        }
        analysisRegion = new Rect(left, top, left + w, top + h);
        // Every registered overlay gets new params and a layout request so it follows the new
        // region.
        for (OverlayView overlayView : analysisRegionOverlays) {
            LayoutParams lp = (LayoutParams) overlayView.getLayoutParams();
            setAnalysisRegionLayoutParams(lp);
            overlayView.requestLayout();
        }
        // Clearing the tap point first makes the restarted metering use the new region centre.
        clearManualFocusPoint();
        startFocusMetering();
    }

    /**
     * Replays an open request made while detached, posted to run after attach completes; clearing
     * the field first means it runs once.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Runnable runner = pendingOpenCamera;
        if (runner != null) {
            pendingOpenCamera = null;
            post(runner);
        }
    }

    /**
     * Unbinds every use case, forgets the provider, hides the preview and drops any pending open;
     * a later openCamera requests the provider again.
     */
    @Override
    public void closeCamera() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        cameraProvider = null;
        previewView.setVisibility(INVISIBLE);
        pendingOpenCamera = null;
    }

    /**
     * Only the base FrameLayout state is saved and restored; region, focus and camera settings are
     * not kept.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

}
