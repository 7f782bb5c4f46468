/*
 * Detects and reads a phone number in a camera image through the TelFinder engine and reports it
 * as a DecodeResult. The engine is built from app assets on the first decode, configured once, and
 * reused until release. Each decode turns the image into a gray mat and runs the engine. A result
 * counts as decoded only when its text matches phoneRegex, and it may carry the number's location.
 * Settings are read and written through getParam and setParam with string keys, and a new
 * threshold reaches an engine that already exists.
 */
package com.ixvoro.android.zview.decoder.telfinder;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoro.android.zview.core.image.ImageFormat;
import com.ixvoro.android.telfinder.TelFinder;
import com.ixvoro.android.telfinder.TelFinderResult;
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
import java.util.regex.Pattern;

import org.opencv.core.Mat;

public class TelFinderDecoder implements Decoder {

    /**
     * Asset file names of the detection and recognition models, passed to
     * TelFinder.createFromAsset when the finder is first built.
     */
    private static final String detectModelName = "camera_tdmyv2.bin";
    private static final String recognizeModelName = "camera_trm3v1.bin";
    /**
     * Keys for getParam and setParam: PhoneRegex takes a String and RecognizeProbabilityThreshold
     * takes a Float.
     */
    public static final String PARAM_PHONE_REGEX = "PhoneRegex";
    public static final String PARAM_RECOGNIZE_PROBABILITY_THRESHOLD = "RecognizeProbabilityThreshold";
    /**
     * 是否使用定位.
     * <p>建议打开，否则无法使用{@link #PARAM_ENABLE_DISPLAY_LOCATION}</p>
     */
    public static final String PARAM_ENABLE_LOCATION = "EnableLocation";
    /**
     * 是否展示定位.
     * <p>只有定位数据存在才会展示</p>
     * <p>该参数与{@link #PARAM_ENABLE_LOCATION}相关：
     * 当{@link #PARAM_ENABLE_LOCATION}为{@code false}时，该参数会被强制覆盖为{@code false}
     * </p>
     */
    public static final String PARAM_ENABLE_DISPLAY_LOCATION = "EnableDisplayLocation";
    /**
     * Fixed identity behind getId; results carry decodeInfo instead, which names the built
     * finder's settings.
     */
    private final DecoderInfo identityInfo = new DecoderInfo("TelFinder", "1");

    private Context context;
    /**
     * Default pattern of eleven characters: 1 and a digit, then seven digits or asterisks, then
     * two digits, so 12*******34 matches while 12345 does not.
     */
    private String phoneRegex = "^(1\\d)(\\d|\\*){7}(\\d{2})$";
    /**
     * Kept here so that a finder built later starts with this value (see
     * setRecognizeProbabilityThreshold).
     */
    private float recognizeThreshold = 0.95f;
    private boolean locationEnabled = true;
    private boolean displayLocationEnabled = true;

    /**
     * Private, so createDefault is the way to get an instance; the context is kept for loading the
     * model assets at the first decode.
     */
    private TelFinderDecoder(Context context) {
        this.context = context;
    }

    public static TelFinderDecoder createDefault(Context context) {
        return new TelFinderDecoder(context);
    }

    /**
     * Null until the first decode builds it; later decodes reuse it and release frees it.
     */
    private TelFinder finder;
    /**
     * Set together with finder; with detect and recognize both 30, its version reads d30r30.
     */
    private DecoderInfo decodeInfo;

    /**
     * Builds the finder on first use, runs it on the gray mat and wraps the single result; any
     * failure during decoding is rethrown as DecodeException.
     */
    private DecodeResult decodeImage(ImageData image) throws DecodeException {
        // create finders
        if (finder == null) {
            // Both sizes go into createFromAsset and also into the version text of decodeInfo.
            int detect = 30;
            int recognize = 30;
            finder = TelFinder.createFromAsset(context, detect, detectModelName, recognize, recognizeModelName);
            // If creation returns null, finder and decodeInfo stay null, the check below throws,
            // and the next decode tries to build again.
            if (finder != null) {
                finder.setDetectWidthScale(1.2f);
                finder.setDetectHeightScale(1f);
                finder.setDetectPadInputEnabled(true);
                finder.setDetectProbabilityThreshold(0.6f);
                // Uses whatever threshold was set before the first decode.
                finder.setRecognizeProbabilityThreshold(recognizeThreshold);
                finder.setCorrectAngleEnabled(true);
                decodeInfo = new DecoderInfo("TelFinder", "d" + detect + "r" + recognize);
            }
        }
        final TelFinder finder = this.finder;
        final DecoderInfo info = this.decodeInfo;
        if (finder == null) {
            // Thrown before the try block, so it reaches the caller as it is and is not wrapped a
            // second time.
            throw new DecodeException(image, "can not create decoder");
        }

        // prepare
        ZLog.i("TelFinderDecoder", "start decode");
        long start = System.nanoTime();
        long end;
        Mat grayMat = null;
        try {
            // decode
            grayMat = image.getSourceMat(ImageFormat.GRAY);
            TelFinderResult result = finder.decode(grayMat);
            // get cost
            end = System.nanoTime();
            // Nanoseconds to milliseconds, so 12,500,000 ns gives 12.5 ms.
            float costMillis = (end - start) / 1000000f;
            // String.matches must cover the whole content, so a result is decoded only when it is
            // found, non-empty and fully matches phoneRegex.
            boolean decoded = result.isFound() && !TextUtils.isEmpty(result.getContent()) && result.getContent().matches(phoneRegex);
            // handle result
            DecodeResult decodeResult = new DecodeResult(image, info);
            Location location = null;
            // The box comes from the result whether or not isFound is true, and it is sized
            // against the gray mat.
            if (locationEnabled) {
                location = new Location(
                        result.getCenterX(), result.getCenterY(),
                        result.getWidth(), result.getHeight(),
                        result.getDegree(),
                        grayMat.width(), grayMat.height()
                );
            }
            Location displayLocation = null;
            if (displayLocationEnabled) {
                // This is the same object as location, so with location turned off it stays null
                // as well.
                displayLocation = location;
            }
            // Content is added even when decoded is false; callers tell the two cases apart by the
            // decoded flag.
            decodeResult.addContent(result.getContent(), ContentType.phoneNumber(), result.getConfidence(), location, displayLocation);
            decodeResult.setDecoded(decoded);
            decodeResult.setCostMillis(costMillis);
            // debug print
            ZLog.d("TelFinderDecoder", String.format(Locale.ENGLISH, "total cost: %.1fms", costMillis));
            return decodeResult;
        } catch (Exception e) {
            ZLog.w("TelFinderDecoder", "decode error", e);
            // Every failure inside the try, including errors from the engine, leaves as a
            // DecodeException tied to this image.
            throw new DecodeException(image, e);
        } finally {
            // A mat made for this call is freed; the image's own raw mat stays with the image.
            if ((grayMat != null) && (grayMat != image.getRawData())) {
                grayMat.release();
            }
            ZLog.i("TelFinderDecoder", "finish decode");
        }
    }

    @Override
    public DecodeResult decode(ImageData image) throws DecodeException {
        ZLog.i("TelFinderDecoder", "start decode");
        try {
            return decodeImage(image);
        } finally {
            ZLog.i("TelFinderDecoder", "finish decode");
        }
    }

    @Override
    public String getId() {
        return identityInfo.getId();
    }

    @Override
    public Object getParam(String key) {
        Objects.requireNonNull(key, "key is null");
        if (key.equals(PARAM_PHONE_REGEX)) {
            return getPhoneRegex();
        } else if (key.equals(PARAM_RECOGNIZE_PROBABILITY_THRESHOLD)) {
            return getRecognizeProbabilityThreshold();
        } else if (key.equals(PARAM_ENABLE_LOCATION)) {
            return isLocationEnabled();
        } else if (key.equals(PARAM_ENABLE_DISPLAY_LOCATION)) {
            return isDisplayLocationEnabled();
        }
        return null;
    }

    /**
     * 获取号码正则表达式
     *
     * @return 若未设置则返回默认值
     */
    public String getPhoneRegex() {
        return phoneRegex;
    }

    /**
     * 获取识别内容正确率的阈值，此阈值会传递到{@link TelFinder}
     *
     * @return 若未设置则返回默认值
     */
    public float getRecognizeProbabilityThreshold() {
        return recognizeThreshold;
    }

    public boolean isDisplayLocationEnabled() {
        return displayLocationEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    @Override
    public void release() {
        if (finder != null) {
            finder.release();
        }
    }

    /**
     * 设置是否展示定位.
     * <p>只有定位数据存在才会展示</p>
     * <p>该参数与{@link #setLocationEnabled(boolean)} 相关：
     * 当{@link #setLocationEnabled(boolean)} 为{@code false}时，该参数会被强制覆盖为{@code false}
     * </p>
     *
     * @param displayLocationEnabled 是否展示
     */
    public void setDisplayLocationEnabled(boolean displayLocationEnabled) {
        this.displayLocationEnabled = displayLocationEnabled;
    }

    /**
     * 设置是否启用定位
     *
     * @param locationEnabled 是否使用
     */
    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    @Override
    public boolean setParam(String key, Object value) {
        Objects.requireNonNull(key, "key is null");
        if (key.equals(PARAM_PHONE_REGEX)) {
            if (value instanceof String) {
                setPhoneRegex((String) value);
            }
            return true;
        } else if (key.equals(PARAM_RECOGNIZE_PROBABILITY_THRESHOLD)) {
            setRecognizeProbabilityThreshold((Float) value);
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
     * 设置号码正则表达式，识别结果需匹配此正则才视为识别成功
     *
     * @param phoneRegex 要设置的正则
     */
    public void setPhoneRegex(String phoneRegex) {
        // An invalid pattern throws PatternSyntaxException here, before the assignment, so the
        // previous regex stays in force.
        Pattern.compile(phoneRegex);    // 用于检查正则是否合法
        this.phoneRegex = phoneRegex;
    }

    /**
     * 设置识别内容正确率的阈值，此阈值会传递到{@link TelFinder}
     *
     * @param threshold 阈值
     */
    public void setRecognizeProbabilityThreshold(float threshold) {
        // Stored for a finder built later, and passed at once to one that already exists.
        this.recognizeThreshold = threshold;
        if (this.finder != null) {
            this.finder.setRecognizeProbabilityThreshold(threshold);
        }
    }
}
