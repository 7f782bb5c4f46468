/*
 * Holds the outcome of one decode: the decoded values with their types, confidences and positions,
 * the decoder that produced them, the time it took, and the image they came from. A decoder builds
 * it with the two-argument constructor, appends one entry per found code through addContent, and
 * then sets the decoded flag and cost. Readers take the first entry through the singular getters
 * or all entries through the list getters. The image accessors delegate to the stored ImageData
 * and turn any Exception into a logged null.
 */
package com.ixvoro.android.zview.decoder;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoro.android.zview.core.BitmapUtils;
import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.OpenCVUtils;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.core.image.ImageFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;

/**
 * 解码结果，一次解码可能能够识别出1个或者多个码，此类中提供获取其中某个码库或者多个码的方法。
 */

@SuppressWarnings("unused")
public final class DecodeResult {
    /**
     * Shared result with one null content of the empty type, zero confidence and cost, no source
     * and no decoder, flagged as not decoded.
     */
    public static final DecodeResult EMPTY = new DecodeResult(null, null, false, null, ContentType.empty(), 0, 0);

    private boolean decoded = false;
    /**
     * contents, types and confidences are appended together, so index i in each describes the same
     * code.
     */
    @NonNull
    private final List<String> contents = new ArrayList<>();
    @NonNull
    private final List<ContentType> types = new ArrayList<>();
    @NonNull
    private final List<Float> confidences = new ArrayList<>();

    private float costMillis = 0;

    /**
     * Filled only by addContent, in step with displayLocations; the seven-argument constructor
     * adds no entry here, so indexes line up with contents only when every entry came through
     * addContent.
     */
    @NonNull
    private final List<Location> locations = new ArrayList<>();

    @NonNull
    private final List<Location> displayLocations = new ArrayList<>();

    @NonNull
    private final DecoderInfo decoder;

    private ImageData source;

    @Nullable
    private Map<String, Object> extras;

    /**
     * Seeds exactly one content, type and confidence but no location, so getLocation and the
     * bitmap and mat crops return null for such a result.
     */
    public DecodeResult(ImageData source, @NonNull DecoderInfo decoder, boolean decoded, String content, @NonNull ContentType type, float confidence, float costMillis) {
        this.source = source;
        this.decoder = decoder;
        this.decoded = decoded;
        contents.add(content);
        types.add(type);
        confidences.add(confidence);
        this.costMillis = costMillis;
    }

    /**
     * Starts with every list empty and decoded false; callers add entries and set the flag
     * afterwards.
     */
    public DecodeResult(ImageData source, @NonNull DecoderInfo decoder) {
        this.source = source;
        this.decoder = decoder;
        this.decoded = false;
    }

    public void addContent(String content, @NonNull ContentType type, float confidence) {
        // Passes a null location, which lands in both location lists, so getLocation can return
        // null even when locations is not empty.
        this.addContent(content, type, confidence, null);
    }

    public void addContent(String content, @NonNull ContentType type, float confidence, Location location) {
        contents.add(content);
        types.add(type);
        confidences.add(confidence);
        locations.add(location);
        displayLocations.add(location);
    }

    /**
     * Use when the position to show differs from the position found; both are appended at the same
     * index.
     */
    public void addContent(String content, @NonNull ContentType type, float confidence, Location location, Location displayLocation) {
        contents.add(content);
        types.add(type);
        confidences.add(confidence);
        locations.add(location);
        displayLocations.add(displayLocation);
    }

    /**
     * 返回所有置信度，和getAllContents一一对应
     */
    @NonNull
    public List<Float> getAllConfidences() {
        // Returns the live list, so changes a caller makes alter this result.
        return confidences;
    }

    /**
     * 返回所有码值
     *
     * @return 码值
     */
    @NonNull
    public List<String> getAllContents() {
        return contents;
    }

    /**
     * 返回所有位置
     *
     * @return 位置
     */
    @NonNull
    public List<Location> getAllLocations() {
        return locations;
    }

    /**
     * 返回所有码值类型
     *
     * @return 码类型
     */
    @NonNull
    public List<ContentType> getAllTypes() {
        return types;
    }

    /**
     * 返回码值的置信度，没有码值时返回0
     *
     * @return 置信度
     */
    public float getConfidence() {
        // Reads only the first entry; with several codes, the later confidences are reachable only
        // through getAllConfidences.
        if (confidences.isEmpty()) {
            return 0;
        }
        return confidences.get(0);
    }

    /**
     * 如果解码成功，通过该方法获取解码后的码值
     *
     * @return 码值
     */
    public String getContent() {
        // An empty list and a null first content, as in EMPTY, both come back as an empty string,
        // so callers never get null here.
        if (this.contents.isEmpty()) {
            return "";
        }
        String result = this.contents.get(0);
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * 在旋转后的原始图片中裁剪出码对应的Bitmap，如果不存在，返回null
     */
    @Nullable
    public Bitmap getContentBitmap() {
        Location location = getLocation();
        if (location == null) {
            return null;
        }
        Bitmap sourceBitmap = null;
        try {
            sourceBitmap = source.getSourceBitmap();
            float degree = location.getDegree();
            Bitmap contentBitmap;
            // A tilt above one degree either way is cut out with an affine warp around the centre;
            // smaller angles, say 0.5, use a plain axis-aligned crop.
            if (Math.abs(degree) > 1) {
                contentBitmap = BitmapUtils.wrapAffine(sourceBitmap, location.getCenter().getX(), location.getCenter().getY(), location.getSize().getWidth(), location.getSize().getHeight(), degree);
            } else {
                // Coordinates are truncated to int and clamped to the bitmap; for example, left -3
                // becomes 0 and right 700 on a 640-wide bitmap becomes 640, giving a width of 640.
                int left = Math.max((int) location.getLeft(), 0);
                int top = Math.max((int) location.getTop(), 0);
                int right = Math.min((int) location.getRight(), sourceBitmap.getWidth());
                int bottom = Math.min((int) location.getBottom(), sourceBitmap.getHeight());
                contentBitmap = Bitmap.createBitmap(sourceBitmap, left, top, right - left, bottom - top);
            }
            // Bitmap.createBitmap may hand back the source itself when the crop covers all of it,
            // and recycling it then would destroy the returned bitmap.
            if (sourceBitmap != contentBitmap) {
                sourceBitmap.recycle();
            }
            return contentBitmap;
        } catch (Exception e) {
            // Any Exception, including a NullPointerException from a null source or one from the
            // warp or crop, is logged and answered with null after the source bitmap is recycled.
            ZLog.w("DecodeResult", "getContentBitmap failed", e);
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
            return null;
        } catch (Throwable e) {
            // 非Exception的错误也要回收原图，然后继续抛出
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
            throw e;
        }
    }

    @Nullable
    public Mat getContentMat(@ImageFormat int format) {
        // Crops the first location out of the rotated source mat in the requested format; a
        // missing location gives null, and any Exception is logged and also gives null.
        try {
            Location location = getLocation();
            if (location == null) {
                return null;
            }

            Mat sourceMat = source.getSourceMat(format);
            return OpenCVUtils.cropMat(sourceMat, location);
        } catch (Exception e) {
            ZLog.e("DecodeResult", "getContentMat error", e);
            return null;
        }
    }

    /**
     * ms为单位
     */
    public float getCostMillis() {
        return costMillis;
    }

    /**
     * 返回解码器信息
     */
    @NonNull
    public DecoderInfo getDecoder() {
        return decoder;
    }

    @NonNull
    public List<Location> getDisplayLocations() {
        return displayLocations;
    }

    /**
     * 获取附加数据
     */
    @Nullable
    public Object getExtra(String key) {
        // putExtra creates extras lazily, so an unknown key and a result without extras both
        // return null.
        if (this.extras == null) {
            return null;
        }
        return this.extras.get(key);
    }

    /**
     * 获取码的位置，如果不存在，返回null
     *
     * @return 位置
     */
    @Nullable
    public Location getLocation() {
        if (locations.isEmpty()) {
            return null;
        }
        return locations.get(0);
    }

    /**
     * 获取码的位置，如果不存在，返回null
     *
     * @return 位置
     */
    @Nullable
    public Rect getLocationRect() {
        Location location = getLocation();
        if (location != null) {
            return location.toRect();
        }
        return null;
    }

    @Nullable
    public Bitmap getRawBitmap() {
        try {
            // Delegates to the image; any failure, including a null source, is logged and becomes
            // null, as in the other image accessors below.
            return source.getRawBitmap();
        } catch (Exception e) {
            ZLog.e("DecodeResult", "getRawBitmap error", e);
            return null;
        }
    }

    /**
     * 获取未经过矫正旋转的原始图，失败时返回null
     */
    @Nullable
    public Mat getRawMat() {
        try {
            return source.getRawMat();
        } catch (Exception e) {
            ZLog.e("DecodeResult", "getRawMat error", e);
            return null;
        }
    }

    @Nullable
    public Bitmap getRotatedRawBitmap() {
        try {
            return source.getRotatedRawBitmap();
        } catch (Exception e) {
            ZLog.e("DecodeResult", "getRotatedRawBitmap error", e);
            return null;
        }
    }

    @Nullable
    public ImageData getSource() {
        return source;
    }

    /**
     * 获取矫正旋转后的原始图，失败时返回null
     */
    @Nullable
    public Bitmap getSourceBitmap() {
        try {
            return source.getSourceBitmap();
        } catch (Exception e) {
            ZLog.e("DecodeResult", "getRawMat error", e);
            return null;
        }
    }

    /**
     * 获取矫正旋转后的指定格式原始图，失败时返回null
     */
    @Nullable
    public Mat getSourceMat(@ImageFormat int format) {
        try {
            return source.getSourceMat(format);
        } catch (Exception e) {
            ZLog.e("DecodeResult", "getRawMat error", e);
            return null;
        }
    }

    /**
     * ContentType对应码值中的Type
     */
    @NonNull
    public ContentType getType() {
        if (types.isEmpty()) {
            return ContentType.empty();
        }
        return types.get(0);
    }

    /**
     * 返回是否解码成功
     */
    public boolean isDecoded() {
        return decoded;
    }

    public void putExtra(String key, Object value) {
        if (this.extras == null) {
            this.extras = new HashMap<>();
        }
        this.extras.put(key, value);
    }

    public void releaseImageSource() {
        // Calls release on the image but keeps the reference, so the image accessors still reach
        // the same ImageData afterwards.
        if (this.source != null) {
            this.source.release();
        }
    }

    public void setCostMillis(float costMillis) {
        this.costMillis = costMillis;
    }

    public void setDecoded(boolean decoded) {
        this.decoded = decoded;
    }

    public void setSource(ImageData source) {
        this.source = source;
    }
}
