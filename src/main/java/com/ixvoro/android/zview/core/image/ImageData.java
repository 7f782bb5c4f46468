/*
 * Holds one image frame as an Android Bitmap or an OpenCV Mat, along with a rotation angle and a
 * crop region in raw-image coordinates, and builds derived Bitmaps or Mats on demand. Factory
 * methods fill in the raw and processed sizes. setCropLocation then records the crop and
 * recomputes the processed size from the rotation in effect at that moment. The getSource methods
 * crop first and then rotate, sending Mat data through OpenCVUtils conversions and freeing the
 * intermediates they create. Pixel memory is freed once, by release() or else by finalize, and the
 * shared flag turns repeated calls into a logged warning.
 */
package com.ixvoro.android.zview.core.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.OpenCVUtils;
import com.ixvoro.android.zview.core.Size;
import com.ixvoro.android.zview.core.SizeF;
import com.ixvoro.android.zview.core.ZLog;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * 原始图片数据处理类，支持裁剪、旋转等操作，实现图片数据的格式解析与转化。
 *
 */
public class ImageData {
    private static final String TAG = "ImageData";
    /**
     * Type codes stored in mDataType. Every accessor casts mRawData according to this code, so the
     * code and the object held must match.
     */
    private static final int DATA_TYPE_BYTES = 0;
    private static final int DATA_TYPE_BITMAP = 1;
    private static final int DATA_TYPE_MAT = 2;

    /**
     * Set once by release(). compareAndSet makes a second or concurrent call only log a warning,
     * and finalize reads it to decide whether anything is left to free.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    private final long timestamp;
    private final String id;
    /** 原始图片数据 */
    public Object mRawData;
    /**
     * Stays 0, which equals DATA_TYPE_BYTES, unless a factory method sets it. clone throws for any
     * type other than Mat and Bitmap, and release frees only those two types.
     */
    public int mDataType;
    /**
     * 原始图片格式
     */
    @ImageFormat
    public int mFormat;
    /**
     * 处理后数据是否需要旋转以及旋转角度
     */
    public int mRotateDegree;
    /**
     * 原始图片数据宽度
     */
    public int mRawWidth;
    /**
     * 旋转并裁剪后宽度
     */
    public int mWidth;
    /**
     * 原始图片数据高度
     */
    public int mRawHeight;
    /**
     * 旋转并裁剪后高度
     */
    public int mHeight;
    /**
     * 裁剪信息
     */
    public Location mCrop;
    /**
     * Log trail built by addTag, with each entry prefixed by a space. A clone starts with "
     * clone:" followed by the source id.
     */
    private String tag = "";

    public ImageData(long timestamp, Object rawData) {
        this.timestamp = timestamp;
        String uuid = UUID.randomUUID().toString();
        // Keeps only the last four characters of a random UUID as a short id for log lines, so two
        // instances can end up with the same id.
        this.id = uuid.substring(uuid.length() - 4);
        this.mRawData = rawData;
    }

    /**
     * 对Bitmap原图进行裁剪和旋转，无需处理时直接返回原图
     */
    private Bitmap cropAndRotateBitmap() {
        // Returns the raw bitmap itself when there is no crop and no rotation, so callers compare
        // the result with mRawData before recycling it. createBitmap applies the rotation matrix
        // to the cropped region, which means cropping happens before rotating.
        Bitmap rawBitmap = (Bitmap) mRawData;
        if (mCrop == null && mRotateDegree == 0) {
            return rawBitmap;
        }
        Matrix matrix = null;
        if (mRotateDegree != 0) {
            matrix = new Matrix();
            matrix.setRotate(mRotateDegree);
        }
        int left;
        int top;
        int width;
        int height;
        if (mCrop != null) {
            Rect rect = mCrop.toRect();
            left = rect.left;
            top = rect.top;
            width = rect.width();
            height = rect.height();
        } else {
            width = rawBitmap.getWidth();
            height = rawBitmap.getHeight();
            left = 0;
            top = 0;
        }
        return Bitmap.createBitmap(rawBitmap, left, top, width, height, matrix, false);
    }

    /**
     * Copies rows blocks of pixelsPerRow bytes each. The source advances by its stride while the
     * target is packed with no gap, so a 10-wide crop of a 640-wide plane moves 10 bytes per row
     * and steps the source 640 bytes.
     */
    private static void copyRows(byte[] source, int sourceOffset, int rows, int pixelsPerRow, int sourceStridePixels,
            byte[] buffer, int targetOffset) {
        for (int i = 0; i < rows; i++) {
            System.arraycopy(source, sourceOffset, buffer, targetOffset, pixelsPerRow);
            sourceOffset += sourceStridePixels;
            targetOffset += pixelsPerRow;
        }
    }

    public static ImageData fromBitmap(Bitmap bitmap) {
        return fromBitmap(bitmap, 0);
    }

    /**
     * The bitmap config decides the format, so only RGB_565 and ARGB_8888 bitmaps are accepted.
     * The processed size equals the raw size until a crop is set.
     */
    public static ImageData fromBitmap(Bitmap bitmap, int rotateDegree) {
        ImageData data = new ImageData(System.currentTimeMillis(), bitmap);
        data.mDataType = DATA_TYPE_BITMAP;
        data.mFormat = parseFormatFromBitmapConfig(bitmap.getConfig());
        data.mRotateDegree = rotateDegree;
        data.mRawWidth = data.mWidth = bitmap.getWidth();
        data.mRawHeight = data.mHeight = bitmap.getHeight();
        return data;
    }

    public static ImageData fromGrayMat(Mat mat, int rotateDegree) {
        ImageData data = new ImageData(System.currentTimeMillis(), mat);
        data.mDataType = DATA_TYPE_MAT;
        data.mFormat = ImageFormat.GRAY;
        data.mRotateDegree = rotateDegree;
        data.mRawWidth = data.mWidth = mat.width();
        data.mRawHeight = data.mHeight = mat.height();
        return data;
    }

    public static ImageData fromYuvBytes(byte[] yuvBytes, @ImageFormat int format, int width, int height, int rotateDegree) {
        // Wraps the buffer as a single-channel Mat of length / width rows, luma rows first and
        // chroma rows after. A 640-wide NV21 frame of 460800 bytes gives 720 rows.
        int rows = yuvBytes.length / width;
        Mat mat = new Mat(rows, width, CvType.CV_8UC1);
        mat.put(0, 0, yuvBytes);
        return fromYuvMat(mat, format, rotateDegree);
    }

    public static ImageData fromYuvMat(Mat yuvMat, @ImageFormat int format, int rotateDegree) {
        ImageData imageData = new ImageData(System.currentTimeMillis(), yuvMat);
        imageData.mDataType = DATA_TYPE_MAT;
        imageData.mFormat = format;
        imageData.mRotateDegree = rotateDegree;
        imageData.mRawWidth = imageData.mWidth = yuvMat.width();
        // A 4:2:0 YUV Mat stores 1.5 rows per image row, so the image height is two thirds of the
        // Mat height, for example 720 * 2 / 3 = 480.
        imageData.mRawHeight = imageData.mHeight = yuvMat.height() * 2 / 3;
        return imageData;
    }

    @ImageFormat
    public static int parseFormatFromBitmapConfig(Bitmap.Config config) {
        // A null config makes the enum switch throw NullPointerException, and any other unlisted
        // config throws IllegalArgumentException.
        switch (config) {
            case RGB_565:
                return ImageFormat.RGB;
            case ARGB_8888:
                return ImageFormat.RGBA;
            default:
                throw new IllegalArgumentException("config not supported: " + config);
        }
    }

    @ImageFormat
    public static int parseFormatFromImageFormat(int format) {
        // Maps Android camera format codes to this module's codes. Only YV12 and NV21 are
        // recognised.
        switch (format) {
            case android.graphics.ImageFormat.YV12:
                return ImageFormat.YUV_YV12;
            case android.graphics.ImageFormat.NV21:
                return ImageFormat.YUV_NV21;
            default:
                throw new IllegalArgumentException("format not supported: " + format);
        }
    }

    /**
     * 添加日志跟踪标志位
     * @param tagName tag名
     */
    public void addTag(String tagName) {
        tag += " " + tagName;
    }

    public void clearTag() {
        tag = "";
    }

    @Override
    public ImageData clone() {
        ImageData clone;
        // Pixel data is deep-copied so the clone can be released on its own. The timestamp is
        // kept, a new id is generated, and the crop Location object is shared rather than copied.
        if (mDataType == DATA_TYPE_MAT) {
            Mat copyMat = ((Mat) mRawData).clone();
            clone = new ImageData(timestamp, copyMat);
        } else if (mDataType == DATA_TYPE_BITMAP) {
            Bitmap copyBitmap = ((Bitmap) mRawData).copy(((Bitmap) mRawData).getConfig(), false);
            clone = new ImageData(timestamp, copyBitmap);
        } else {
            throw new UnsupportedOperationException();
        }

        clone.mDataType = mDataType;
        clone.mFormat = mFormat;
        clone.mRotateDegree = mRotateDegree;
        clone.mRawWidth = mRawWidth;
        clone.mWidth = mWidth;
        clone.mRawHeight = mRawHeight;
        clone.mHeight = mHeight;
        clone.mCrop = mCrop;

        clone.addTag("clone:" + this.getId());
        return clone;
    }

    @Override
    public void finalize() throws Throwable {
        // Frees data that is still held when the object is collected, and logs a warning when it
        // does so.
        if (!released.get()) {
            ZLog.w(TAG, "release on finalizing");
            release();
        }
        super.finalize();
    }

    public Location getCropLocation() {
        return mCrop;
    }

    /**
     * 返回相对原图的裁剪区域
     * @return 裁剪区域
     */
    public Rect getCropRect() {
        if (mCrop == null) {
            return null;
        }
        // 裁剪区域本身即为原图坐标
        return mCrop.toRect();
    }

    @ImageFormat
    public int getFormat() {
        return mFormat;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getId() {
        return id;
    }

    /**
     * 原始图片Bitmap格式（旋转、裁剪前）
     *
     * @return 待处理原始图Bitmap
     */
    public Bitmap getRawBitmap() {
        // The Bitmap branch returns the stored bitmap itself, so recycling it recycles this
        // object's data. The Mat branch converts to RGB and returns a new bitmap, freeing the
        // temporary Mat only when it is not the raw Mat.
        if (mDataType == DATA_TYPE_BITMAP) {
            return (Bitmap) mRawData;
        }

        if (mDataType != DATA_TYPE_MAT) {
            return null;
        }

        Mat mat = OpenCVUtils.convertFormat((Mat) mRawData, mFormat, ImageFormat.RGB);
        Bitmap bitmap = OpenCVUtils.matToBitmap(mat);
        if (mat != mRawData) {
            mat.release();
        }
        return bitmap;
    }

    public Object getRawData() {
        return mRawData;
    }

    public int getRawHeight() {
        return mRawHeight;
    }

    /**
     * 原始图片Mat格式（旋转、裁剪前，无格式转化）
     *
     * @return 待处理原始图Mat
     */
    public Mat getRawMat() {
        // For Mat data this returns the stored Mat, which release() later frees. For Bitmap data
        // each call builds a new Mat, and the caller must release it.
        if (mDataType == DATA_TYPE_MAT) {
            return (Mat) mRawData;
        } else if (mDataType == DATA_TYPE_BITMAP) {
            return OpenCVUtils.bitmapToMat((Bitmap) mRawData);
        }

        return null;
    }

    public int getRawWidth() {
        return mRawWidth;
    }

    public int getRotateDegree() {
        return mRotateDegree;
    }

    /**
     * 返回原始图片旋转后的Bitmap
     *
     * @return bitmap
     */
    public Bitmap getRotatedRawBitmap() {
        // Rotates the full raw frame and ignores any crop.
        if (mDataType == DATA_TYPE_BITMAP) {
            Bitmap rotateBitmap;
            Bitmap rawBitmap = (Bitmap) mRawData;
            Matrix matrix = null;
            if (mRotateDegree != 0) {
                matrix = new Matrix();
                matrix.setRotate(mRotateDegree);
            }
            rotateBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, false);
            return rotateBitmap;
        } else if (mDataType == DATA_TYPE_MAT) {
            Mat mat = OpenCVUtils.convertFormat((Mat) mRawData, mFormat, ImageFormat.RGB);
            if (mRotateDegree != 0) {
                Mat rotateMat = OpenCVUtils.rotateMat(mat, mRotateDegree);
                // Frees the converted Mat after rotation, unless it is the raw Mat or the rotation
                // returned the same object.
                if (mat != mRawData && mat != rotateMat) {
                    mat.release();
                }
                mat = rotateMat;
            }

            Bitmap bitmap = OpenCVUtils.matToBitmap(mat);
            if (mat != mRawData) {
                mat.release();
            }
            return bitmap;
        }

        return null;
    }

    /**
     * 返回裁剪、旋转后的Bitmap
     * 执行顺序：裁剪 -> 旋转
     * @return bitmap
     */
    public Bitmap getSourceBitmap() {
        // Bitmap data is cropped and rotated directly. Mat data is produced in RGB by getSourceMat
        // and turned into a bitmap, and that Mat is freed unless it is the raw one.
        if (mDataType == DATA_TYPE_BITMAP) {
            return cropAndRotateBitmap();
        } else if (mDataType == DATA_TYPE_MAT) {
            Mat mat = getSourceMat(ImageFormat.RGB);
            Bitmap bitmap = OpenCVUtils.matToBitmap(mat);
            if (mat != mRawData) {
                mat.release();
            }
            return bitmap;
        }

        return null;
    }

    /**
     * The caller owns the returned Mat unless it is mRawData itself, which can be the case when no
     * conversion, crop or rotation produced a new object.
     */
    public Mat getSourceMat(@ImageFormat int format) {
        if (mDataType == DATA_TYPE_MAT) {
            // Target codes of 200 and up are the YUV formats. When such a target also needs a crop
            // or rotation, the work is done in RGB and converted at the end, because the final Mat
            // must have even sides.
            boolean cropOrRotate = format >= 200 && (mCrop != null || mRotateDegree != 0);

            Mat changeFormatMat, cropMat;
            if (cropOrRotate) {
                // 转为rgb
                Mat rgbMat = OpenCVUtils.convertFormat((Mat) mRawData, mFormat, ImageFormat.RGB);
                // 裁剪
                if (mCrop != null) {
                    cropMat = OpenCVUtils.cropMat(rgbMat, mCrop);
                    // Each intermediate is released unless it is the raw Mat or the same object
                    // that the next step returned.
                    if (rgbMat != mRawData && rgbMat != cropMat) {
                        rgbMat.release();
                    }
                } else {
                    cropMat = rgbMat;
                }
                // 旋转
                if (mRotateDegree != 0) {
                    Mat rotateMat = OpenCVUtils.rotateMat(cropMat, mRotateDegree);
                    if (cropMat != mRawData && cropMat != rotateMat) {
                        cropMat.release();
                    }
                    cropMat = rotateMat;
                }
                // 宽高不是偶数时进行边缘补齐
                if (cropMat.width() % 2 != 0 || cropMat.height() % 2 != 0) {
                    // Pads the bottom and right edges by one mirrored pixel for each odd side, so
                    // the YUV conversion gets even dimensions. A 101x75 result becomes 102x76.
                    Core.copyMakeBorder(cropMat, cropMat, 0, cropMat.height() % 2, 0, cropMat.width() % 2, Core.BORDER_REFLECT_101);
                }
                // 格式转换
                changeFormatMat = OpenCVUtils.convertFormat(cropMat, ImageFormat.RGB, format);
                if (cropMat != mRawData && cropMat != changeFormatMat) {
                    cropMat.release();
                }
                return changeFormatMat;
            } else {
                // Non-YUV targets, and YUV targets with nothing to crop or rotate, are converted
                // first and then cropped and rotated in the target format.
                changeFormatMat = OpenCVUtils.convertFormat((Mat) mRawData, mFormat, format);
                // 裁剪
                if (mCrop != null) {
                    cropMat = OpenCVUtils.cropMat(changeFormatMat, mCrop);
                    if (changeFormatMat != mRawData && changeFormatMat != cropMat) {
                        changeFormatMat.release();
                    }
                } else {
                    cropMat = changeFormatMat;
                }
                // 旋转
                if (mRotateDegree != 0) {
                    Mat rotateMat = OpenCVUtils.rotateMat(cropMat, mRotateDegree);
                    if (cropMat != mRawData && cropMat != rotateMat) {
                        cropMat.release();
                    }
                    cropMat = rotateMat;
                }
            }

            return cropMat;
        } else if (mDataType == DATA_TYPE_BITMAP) {
            // Crops and rotates the bitmap, converts it to an RGBA Mat, and converts again only
            // when a different format is requested.
            Bitmap finalBitmap = cropAndRotateBitmap();
            // rgba
            Mat rgbaMat = OpenCVUtils.bitmapToMat(finalBitmap);
            Mat changeFormatMat = rgbaMat;
            // 当不是RGBA格式时，需要再进行一次格式转换
            if (format != ImageFormat.RGBA) {
                changeFormatMat = OpenCVUtils.convertFormat(rgbaMat, ImageFormat.RGBA, format);

                rgbaMat.release();
            }

            // The temporary bitmap is recycled only when cropAndRotateBitmap created a new one.
            if (finalBitmap != mRawData) {
                finalBitmap.recycle();
            }
            return changeFormatMat;
        }

        return null;
    }

    public String getTag() {
        return tag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return mWidth;
    }

    public boolean isReleased() {
        return released.get();
    }

    /**
     * 资源释放
     */
    public void release() {
        // Errors while freeing are logged rather than thrown, so a failure never reaches the
        // caller or finalize. Data types other than Mat and Bitmap are only marked as released.
        if (released.compareAndSet(false, true)) {
            ZLog.v(TAG, getId() + " release " + tag);
            if (mDataType == DATA_TYPE_MAT) {
                try {
                    ((Mat) mRawData).release();
                } catch (Throwable e) {
                    ZLog.e(TAG, getId() + " release error", e);
                }
            } else if (mDataType == DATA_TYPE_BITMAP) {
                try {
                    Bitmap bitmap = (Bitmap) mRawData;
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (Throwable e) {
                    ZLog.e(TAG, getId() + " release error", e);
                }
            }
        } else {
            ZLog.w(TAG, "already released");
        }
    }

    /**
     * 设置实际的旋转裁剪区域
     *
     * @param crop 裁剪区域
     */
    public void setCropLocation(Rect crop) {
        // Wraps the Rect using the current processed width and height as the reference size, that
        // is, the size in effect before this crop.
        setCropLocation(new Location(crop, new Size(mWidth, mHeight)));
    }

    /**
     * 设置实际的旋转裁剪区域
     *
     * @param crop 裁剪区域
     */
    public void setCropLocation(Location crop) {
        // Stores the crop as given and takes the processed size from it, swapping width and height
        // for 90 and 270 degrees, so set mRotateDegree first. A 200x100 crop with rotation 90
        // gives mWidth 100 and mHeight 200.
        mCrop = crop;

        SizeF cropSize = crop.getSize();
        if (mRotateDegree == 90 || mRotateDegree == 270) {
            mWidth = (int) cropSize.getHeight();
            mHeight = (int) cropSize.getWidth();
        } else {
            mWidth = (int) cropSize.getWidth();
            mHeight = (int) cropSize.getHeight();
        }
    }

    @Deprecated
    public byte[] toBytes() {
        // Works only on byte-array data. With no crop it returns the stored array itself; with a
        // crop it copies the region into a new array.
        if (mDataType == DATA_TYPE_BYTES) {
            byte[] result = (byte[]) mRawData;
            if (mCrop != null) {
                int rawWidth = getRawWidth();
                int rawHeight = getRawHeight();
                Rect rect = mCrop.toRect();
                int width = rect.width();
                int height = rect.height();
                switch (mFormat) {
                    case ImageFormat.GRAY: {
                        byte[] buffer = new byte[width * height];
                        // Copies the luma crop starting at row top and column left: height rows of
                        // width bytes, using the raw width as stride.
                        int sourceOffset = rect.top * rawWidth;
                        copyRows(result, sourceOffset + rect.left, height, width, rawWidth, buffer, 0);
                        result = buffer;
                        break;
                    }
                    case ImageFormat.YUV_NV21:
                    case ImageFormat.YUV_NV12: {
                        // The buffer holds the luma crop plus ceil(height / 2) chroma rows of
                        // width bytes. Height 4 and width 10 give (4 + 2) * 10 = 60 bytes.
                        byte[] buffer = new byte[(height + ((height + 1) >> 1)) * width];
                        int sourceOffset = rect.top * rawWidth;
                        copyRows(result, sourceOffset + rect.left, height, width, rawWidth, buffer, 0);
                        // Interleaved chroma starts after the whole luma plane, with one chroma
                        // row per two image rows and columns rounded down to even so each pair
                        // stays whole. For a 640x480 raw image and a crop of left 3, top 5, right
                        // 13, bottom 9, copying starts at 307200 + 2 * 640 + 2 = 308482 and moves
                        // 2 rows of 10 bytes to offset 40.
                        sourceOffset = rawWidth * rawHeight + rect.top / 2 * rawWidth;
                        copyRows(result, sourceOffset + rect.left / 2 * 2, rect.bottom / 2 - rect.top / 2,
                                rect.right / 2 * 2 - rect.left / 2 * 2, rawWidth, buffer, width * height);
                        result = buffer;
                        break;
                    }
                    case ImageFormat.YUV_YV12:
                    case ImageFormat.YUV_YU12: {
                        byte[] buffer = new byte[(height + ((height + 1) >> 1)) * width];
                        int sourceOffset = rect.top * rawWidth;
                        copyRows(result, sourceOffset + rect.left, height, width, rawWidth, buffer, 0);
                        sourceOffset = rawWidth * rawHeight;
                        // The first chroma plane starts after luma and uses half the raw width per
                        // row. The second starts one full quarter-size plane later, rawWidth / 2 *
                        // (rawHeight / 2) bytes on.
                        int uOffset = sourceOffset + rawWidth / 2 * (rect.top / 2);
                        int vOffset = uOffset + rawWidth / 2 * (rawHeight / 2);
                        int pixelsInRow = rect.right / 2 - rect.left / 2;
                        int targetOffset = width * height;
                        copyRows(result, uOffset + rect.left / 2, rect.bottom / 2 - rect.top / 2, pixelsInRow, rawWidth / 2,
                                buffer, targetOffset);
                        // In the output, the second chroma block starts width * height / 4 bytes
                        // after the first one.
                        targetOffset += width * height / 4;
                        copyRows(result, vOffset + rect.left / 2, rect.bottom / 2 - rect.top / 2, pixelsInRow, rawWidth / 2,
                                buffer, targetOffset);
                        result = buffer;
                        break;
                    }
                    default:
                        throw new RuntimeException("unexpected format: " + mFormat);
                }
            }
            return result;
        }
        return null;
    }
}
