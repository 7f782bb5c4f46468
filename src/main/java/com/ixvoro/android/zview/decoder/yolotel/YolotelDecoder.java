/*
 * Finds phone-number boxes in a camera image with the Yolotel engine and turns them into a
 * DecodeResult. Each decode converts the image to an RGB mat and runs the engine. It adds one
 * content entry per box, with an optional location scaled to the mat. When the engine neither
 * decodes nor finds a box, an empty result comes back instead. The phone regex lives in the engine
 * itself, while the two location flags are kept here and read and written through string keys.
 */
package com.ixvoro.android.zview.decoder.yolotel;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoro.android.zview.core.image.ImageFormat;
import com.ixvoro.android.yolotel.Yolotel;
import com.ixvoro.android.yolotel.YolotelBox;
import com.ixvoro.android.yolotel.YolotelResult;
import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.ContentType;
import com.ixvoro.android.zview.decoder.DecodeException;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.decoder.DecoderInfo;

import java.util.Locale;
import java.util.Objects;

import org.opencv.core.Mat;

public final class YolotelDecoder implements Decoder {
    /**
     * Engine handed in by the constructor; it also holds the phone regex, so getPhoneRegex and
     * setPhoneRegex go straight to it.
     */
    private final Yolotel yolotel;
    /**
     * Identity returned by getId and attached to every result.
     */
    private final DecoderInfo info = new DecoderInfo("Yolotel", "1");
    private boolean locationEnabled = true;
    private boolean displayLocationEnabled = true;
    /**
     * Keys for getParam and setParam: PhoneRegex takes a String, and the two location keys take a
     * Boolean.
     */
    public static final String PHONE_REGEX = "PhoneRegex";
    public static final String PARAM_ENABLE_LOCATION = "EnableLocation";
    public static final String PARAM_ENABLE_DISPLAY_LOCATION = "EnableDisplayLocation";

    /**
     * Builds the engine's default instance from the context and wraps it.
     */
    public static YolotelDecoder createDefault(Context context) {
        Yolotel yolotel = Yolotel.createDefault(context);
        return new YolotelDecoder(yolotel);
    }


    public YolotelDecoder(Yolotel yolotel) {
        this.yolotel = yolotel;
    }


    /**
     * Turns an axis-aligned box into a center, a size and a zero angle against the mat size. For
     * x0 10 and x1 50, width is 40 and centerX is 30; abs keeps the size positive whichever order
     * the corners come in.
     */
    private static Location toLocation(YolotelBox box, int imageWidth, int imageHeight) {
        float minX = box.x0;
        float maxX = box.x1;
        float minY = box.y0;
        float maxY = box.y1;
        float width = Math.abs(maxX - minX);
        float height = Math.abs(maxY - minY);
        float centerX = (minX + maxX) / 2f;
        float centerY = (minY + maxY) / 2f;
        return new Location(centerX, centerY, width, height, 0, imageWidth, imageHeight);
    }


    @Override
    public DecodeResult decode(ImageData image) throws DecodeException {
        ZLog.i("YolotelDecoder", "start decode");
        Mat matRGB = null;
        try {
            long start = System.nanoTime();
            ZLog.i("YolotelDecoder", "preprocess data");
            // The engine takes an RGB mat; a mat made just for this call is freed in finally.
            matRGB = image.getSourceMat(ImageFormat.RGB);
            YolotelResult result = yolotel.decode(matRGB);
            // An empty result comes back only when the engine neither decoded nor found a box. A
            // decoded result with no boxes takes the other branch and gives a decoded result
            // without content.
            if (!result.isDecoded() && result.getBoxes().isEmpty()) {
                long end = System.nanoTime();
                float costMillis = (end - start) / 1000000f;
                // Empty result: not decoded, null content, empty type and zero confidence, with
                // the time taken so far.
                return new DecodeResult(image, info, false, null, ContentType.empty(), 0f, costMillis);
            } else {
                final int matWidth = matRGB.width();
                final int matHeight = matRGB.height();
                DecodeResult decodeResult = new DecodeResult(image, info);
                // The decoded flag comes from the engine as a whole, not from each box.
                decodeResult.setDecoded(result.isDecoded());
                for (YolotelBox box : result.getBoxes()) {
                    Location location = null;
                    // Each box adds one content entry, in the engine's order.
                    if (locationEnabled) {
                        location = toLocation(box, matWidth, matHeight);
                    }
                    Location displayLocation = null;
                    if (displayLocationEnabled) {
                        displayLocation = location;
                    }
                    String content;
                    ContentType type;
                    // A box without text still adds an entry of empty type, so its location can
                    // still be shown.
                    if (box.code != null && !box.code.isEmpty()) {
                        content = box.code;
                        type = ContentType.phoneNumber();
                    } else {
                        content = "";
                        type = ContentType.empty();
                    }
                    decodeResult.addContent(content, type, box.score, location, displayLocation);
                }
                long end = System.nanoTime();
                float costMillis = (end - start) / 1000000f;
                ZLog.d("YolotelDecoder", String.format(Locale.ENGLISH, "total cost: %.1fms", costMillis));
                decodeResult.setCostMillis(costMillis);
                return decodeResult;
            }
        } catch (Exception e) {
            ZLog.w("YolotelDecoder", "decode error", e);
            // Every failure in the try is logged as a warning and rethrown as a DecodeException
            // for this image.
            throw new DecodeException(image, e);
        } finally {
            // A mat made for this call is freed; the image's own raw mat stays with the image.
            if ((matRGB != null) && (matRGB != image.getRawData())) {
                matRGB.release();
            }
            ZLog.i("YolotelDecoder", "finish decode");
        }
    }

    @Override
    public String getId() {
        return info.getId();
    }

    @Override
    public Object getParam(String key) {
        Objects.requireNonNull(key, "key is null");
        if (TextUtils.equals(key, PHONE_REGEX)) {
            return getPhoneRegex();
        } else if (key.equals(PARAM_ENABLE_LOCATION)) {
            return isLocationEnabled();
        } else if (key.equals(PARAM_ENABLE_DISPLAY_LOCATION)) {
            return isDisplayLocationEnabled();
        }
        return null;
    }

    public String getPhoneRegex() {
        return yolotel.getPhoneRegex();
    }

    public boolean isDisplayLocationEnabled() {
        return displayLocationEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    @Override
    public void release() {
        ZLog.i("YolotelDecoder", "release recognizer");
        yolotel.release();
    }

    public void setDisplayLocationEnabled(boolean displayLocationEnabled) {
        this.displayLocationEnabled = displayLocationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    @Override
    public boolean setParam(String key, Object value) {
        Objects.requireNonNull(key, "key is null");
        if (key.equals(PHONE_REGEX)) {
            if (value instanceof String) {
                setPhoneRegex((String) value);
            }
            return true;
        } else if (key.equals(PARAM_ENABLE_LOCATION)) {
            setLocationEnabled((Boolean) value);
            return true;
        } else if (key.equals(PARAM_ENABLE_DISPLAY_LOCATION)) {
            setDisplayLocationEnabled((Boolean) value);
            return true;
        }
        return false;
    }

    /**
     * Stored only in the engine, not in this decoder.
     */
    public void setPhoneRegex(String phoneRegex) {
        yolotel.setPhoneRegex(phoneRegex);
    }

}
