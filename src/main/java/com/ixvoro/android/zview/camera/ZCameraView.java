/*
 * Contract for a camera view: opening and closing the camera against a LifecycleOwner, torch
 * control, still capture reported through three listeners, frame analysis limited to an analysis
 * region with overlay views on that region, and an optional FPS display. Capture results arrive as
 * ImageData, and failures as a Throwable.
 */
package com.ixvoro.android.zview.camera;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.ixvoro.android.zview.core.image.ImageData;

import java.util.List;

public interface ZCameraView {

    /**
     * 相机拍照成功监听器
     */
    interface CaptureSuccessListener {
        void onCaptureSuccess(ImageData captureResult);
    }

    /**
     * 相机拍照失败监听器
     */
    interface CaptureFailureListener {
        void onCaptureFailure(Throwable throwable);
    }

    /**
     * 相机开始拍照监听器
     */
    interface CaptureStartListener {
        void onCaptureStart();
    }

    Context getContext();

    /**
     * 在视图绘制完成后可调用此方法打开相机
     */
    void openCamera(LifecycleOwner lifecycleOwner);

    /**
     * 如果视图没有绘制完成，则需要设定预览视图宽高比例后再调用此方法打开相机
     */
    void openCamera(LifecycleOwner lifecycleOwner, CameraRequest cameraRequest);


    /**
     * 打开相机, lensFacing:相机镜头方向, LensFacing.FRONT:前置摄像头, LensFacing.BACK:后置摄像头
     */
    @Deprecated
    void openCameraByLensFacing(LifecycleOwner lifecycleOwner, @CameraCompat.LensFacing int lensFacing);

    /**
     * 打开相机, cameraId:相机id 0:后置摄像头, 1:前置摄像头
     */
    @Deprecated
    void openCamera(LifecycleOwner lifecycleOwner, int cameraId);

    boolean setTorchEnabled(boolean enabled);

    int getTorchState();

    /**
     * One capture call takes all three listeners, one for each stage: start, success and failure.
     */
    void capture(CaptureStartListener onCaptureStartListener, CaptureSuccessListener successListener, CaptureFailureListener failureListener);

    /**
     * 设置图像分析器
     */
    void setImageAnalyzer(ImageAnalyzer analyzer);

    /**
     * 设置分析区域
     *
     * @param rotate     输出图像的旋转角度, 0:不旋转, 90:旋转90度, 180:旋转180度, 270:旋转270度
     */
    void setAnalysisRegion(int src_left, int src_top, int src_right, int src_bottom, int rotate);

    /**
     * 获取所有当前分析区域中的最大区域视图, 以添加自定义区域视图
     */
    List<OverlayView> getAllAnalysisRegionCustomOverlayViews();


    /**
     * 添加自定义覆盖分析区域视图
     */
    void addAnalysisRegionOverlayView(OverlayView view);

    /**
     * 删除自定义区域视图
     */
    void removeAnalysisRegionCustomOverlayView(OverlayView view);

    /**
     * Counterpart to the openCamera variants.
     */
    void closeCamera();

    boolean isFpsEnabled();

    /**
     * 开启/关闭 FPS 统计
     */
    void setFpsEnabled(boolean enabled);
}
