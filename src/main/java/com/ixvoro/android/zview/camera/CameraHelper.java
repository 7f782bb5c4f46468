/*
 * Picks a camera size from the parameters of an opened android.hardware.Camera and offers one
 * shared single-thread executor for camera work. The size search keeps candidates within a fixed
 * pixel-count range and returns the one whose area is nearest the area of the size passed in.
 */
package com.ixvoro.android.zview.camera;

import android.hardware.Camera;

import com.ixvoro.android.zview.core.Size;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class CameraHelper {
    /**
     * Tasks submitted here run one after another on the single thread named "ZView-Camera", so
     * work sent through this executor never runs in parallel.
     */
    public static ExecutorService cameraExecutor = Executors.newSingleThreadExecutor(CameraHelper::createCameraThread);

    private static Thread createCameraThread(Runnable runnable) {
        return new Thread(null, runnable, "ZView-Camera");
    }

    /**
     * 选取最合适的预览图像大小，picture 为 true 时从拍照尺寸中选取
     */
    public static Size chooseBestPreviewSize(Camera camera, Size oldSize, boolean picture) {

        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> sizes = picture ? params.getSupportedPictureSizes() : params.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return oldSize;
        }

        // Only sizes with an area from 153600 to 8847360 pixels, inclusive, are considered.
        int minSize = 640 * 240;
        int maxSize = 2304 * 3840;
        // 计算理想大小
        int idealSize = oldSize.getWidth() * oldSize.getHeight();

        Size bestSize = null;
        int bestMaxScanSize = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // 像素数过小, 不用
            if (size.width * size.height < minSize) {
                continue;
            }
            // 像素数过大, 不用
            if (size.width * size.height > maxSize) {
                continue;
            }

            int currentSize = size.width * size.height;

            // Only pixel counts are compared, so aspect ratio is ignored. For an old size of
            // 1280x720 (921600), 1280x960 (difference 307200) beats 1920x1080 (difference
            // 1152000). On an equal difference the earlier list entry stays, because the test is
            // strict.
            if (currentSize == idealSize) {
                // 等于理想大小, 直接使用
                return Size.fromCameraSize(size);
            } else {
                // 选择最接近理想大小的图像
                int scanSize = Math.abs(idealSize - currentSize);
                if (scanSize < bestMaxScanSize) {
                    bestMaxScanSize = scanSize;
                    bestSize = Size.fromCameraSize(size);
                }
            }
        }

        // When every candidate falls outside the range, the first supported size is returned
        // without filtering.
        if (bestSize == null) {
            return new Size(sizes.get(0).width, sizes.get(0).height);
        }

        return bestSize;
    }


}
