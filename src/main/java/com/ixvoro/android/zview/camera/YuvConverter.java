/*
 * Turns a CameraX YUV_420_888 ImageProxy into a single-channel OpenCV Mat by copying its planes,
 * in order, into one packed byte array with row and pixel padding removed. The luma plane goes
 * first at full size, and each later plane at half width and half height, rounded up. The array is
 * then written into a Mat with height plus half the height rows. Other formats are logged and give
 * null.
 */
package com.ixvoro.android.zview.camera;

import android.graphics.ImageFormat;

import androidx.camera.core.ImageProxy;

import com.ixvoro.android.zview.core.ZLog;

import java.nio.ByteBuffer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

final class YuvConverter {

    public static Mat yuv420ToMat(ImageProxy image) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            ZLog.w("ZViewCamera-Utils", "yuv420ImageToMat: format:" + image.getFormat() + " not supported");
            return null;
        }

        long perfStart = System.nanoTime();

        int width = image.getWidth();
        int height = image.getHeight();

        int ySize = width * height;
        // For even widths this holds two chroma planes of (width/2) x ((height+1)/2) bytes: a
        // 640x480 image gets 307200 luma bytes plus 153600 chroma bytes.
        int uvSize = width * ((height + 1) / 2);

        byte[] yuv420888buffer = new byte[ySize + uvSize];
        int offset = 0;
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        for (int i = 0; i < planes.length; i++) {
            ImageProxy.PlaneProxy plane = planes[i];
            ByteBuffer buffer = plane.getBuffer();
            buffer.rewind();

            int pixelStride = plane.getPixelStride();
            int rowStride = plane.getRowStride();

            int colCount = i == 0 ? width : (width + 1) / 2;
            int rowCount = i == 0 ? height : (height + 1) / 2;

            if (pixelStride == 1) {
                // 像素步幅为1, 说明不用隔着像素取值
                if (rowStride == colCount) {
                    // 行步幅为colCount, 则不用隔着像素列取值, 可以一次性copy整个buffer
                    buffer.get(yuv420888buffer, offset, buffer.remaining());
                    offset += colCount * rowCount;
                } else {
                    // 需要逐行copy
                    for (int row = 0; row < rowCount; ++row) {
                        // Each row starts at row * rowStride; only its first colCount bytes are
                        // kept, which skips the padding at the row's end.
                        buffer.position(row * rowStride);
                        buffer.get(yuv420888buffer, offset, colCount);
                        offset += colCount;
                    }
                }
            } else {
                // 像素步幅不为1, 则需要隔着像素取值, 需要逐像素复制数据
                for (int row = 0; row < rowCount; row++) {
                    byte[] rowBuffer = new byte[rowStride];
                    // The last row reads only (colCount - 1) * pixelStride + 1 bytes, up to its
                    // final sample, instead of a full rowStride; for 320 columns at pixelStride 2
                    // that is 639 bytes.
                    if (rowCount - row == 1) {
                        buffer.get(rowBuffer, 0, (colCount - 1) * pixelStride + 1);
                    } else {
                        buffer.get(rowBuffer, 0, rowStride);
                        buffer.position((row + 1) * rowStride);
                    }
                    for (int col = 0; col < colCount; col++) {
                        // Every pixelStride-th byte of the row is one sample of this plane.
                        yuv420888buffer[offset++] = rowBuffer[col * pixelStride];
                    }
                }
            }

            // Leaves the plane buffer positioned at its start again after the copy.
            buffer.rewind();
        }

        // A 640x480 image gives 720 rows of 640 single-byte pixels, the same length as the packed
        // array.
        Mat mat = new Mat(height + (height + 1) / 2, width, CvType.CV_8UC1);

        mat.put(0, 0, yuv420888buffer);


        long perfEnd = System.nanoTime();
        float perfTime = (perfEnd - perfStart) / 1.0e6f;
        ZLog.v("ZViewCamera-Utils", String.format("yuv420ImageToMat costTime %.2fms", perfTime));

        return mat;
    }
}
