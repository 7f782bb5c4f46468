/*
 * Decodes codes in an image with one of two BarFinder models, chosen by the image's aspect ratio:
 * very wide images go to the half-screen model and all others to the full-screen one. Each model
 * is loaded from the app's assets on first use, under a lock, with the settings this object holds
 * at that moment. decodeWith runs the chosen model on a grayscale source mat, turns every
 * prediction into an entry of a DecodeResult, and wraps any failure in DecodeException. Parameters
 * can be changed through typed setters or through the string keys of setParam and getParam.
 */
package com.ixvoro.android.zview.decoder.barfinder;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoro.android.zview.core.image.ImageFormat;
import com.ixvoro.android.barfinder.BarFinder;
import com.ixvoro.android.barfinder.BarFinderPrediction;
import com.ixvoro.android.barfinder.BarFinderResult;
import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.ContentType;
import com.ixvoro.android.zview.decoder.DecodeException;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.decoder.DecoderInfo;

import java.util.Objects;

import org.opencv.core.Mat;

/**
 * 基于BarFinder的解码器
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class BarFinderDecoder implements Decoder {
    // Model identifiers passed to BarFinder.createFromAsset; they also form the DecoderInfo
    // versions d10 and d3.
    public static final int MODEL_HALF = 10;
    public static final int MODEL_FULL = 3;
    public static final String DEFAULT_FULL_SCREEN_MODEL = "camera_bdm2020v3.bin";
    public static final String DEFAULT_HALF_SCREEN_MODEL = "camera_bdmhsv1.bin";

    /**
     * 是否启用ZBar
     */
    public static final String PARAM_ENABLE_ZBAR = "EnableZBar";
    /**
     * 是否启用全解码模式
     */
    public static final String PARAM_ENABLE_FULL_DECODE = "EnableFullDecode";
    /**
     * 一次返回的最大结果数量
     */
    public static final String PARAM_MAX_RESULT_COUNT = "MaxResultCount";
    /**
     * 是否计算码的位置
     */
    public static final String PARAM_ENABLE_LOCATION = "EnableLocation";
    /**
     * 是否返回用于显示的位置
     */
    public static final String PARAM_ENABLE_DISPLAY_LOCATION = "EnableDisplayLocation";

    // Same as the one-argument constructor, using the default asset file names.
    @NonNull
    public static BarFinderDecoder createDefault(@NonNull Context context) {
        return new BarFinderDecoder(context);
    }

    @NonNull
    private final Context context;
    @NonNull
    private final String fullScreenModel;
    @NonNull
    private final String halfScreenModel;
    // Reported in each DecodeResult so callers can tell which model produced it; getId returns
    // only the full-screen id.
    @NonNull
    private final DecoderInfo fullScreenInfo = new DecoderInfo("BarFinder", "d" + MODEL_FULL);
    @NonNull
    private final DecoderInfo halfScreenInfo = new DecoderInfo("BarFinder", "d" + MODEL_HALF);

    // Created lazily by decodeFullScreen or injected with setFullScreenDecoder; null until then.
    @Nullable
    private BarFinder fullScreenDecoder;
    @Nullable
    private BarFinder halfScreenDecoder;

    // zBarEnabled, zXingEnabled, fullDecodeEnabled and maxResultCount are copied into a BarFinder
    // when this class creates one, and only the first two are also pushed into existing ones by
    // their setters; decodeWith reads the two location flags on every decode.
    private boolean zBarEnabled = true;
    private boolean zXingEnabled = true;
    private boolean fullDecodeEnabled = true;
    private int maxResultCount = 1;
    private boolean locationEnabled = true;
    private boolean displayLocationEnabled = true;

    public BarFinderDecoder(@NonNull Context context) {
        // Keeps the application context, so holding this decoder does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.fullScreenModel = DEFAULT_FULL_SCREEN_MODEL;
        this.halfScreenModel = DEFAULT_HALF_SCREEN_MODEL;
    }

    public BarFinderDecoder(@NonNull Context context, @NonNull String fullScreenModel, @NonNull String halfScreenModel) {
        this.context = context.getApplicationContext();
        this.fullScreenModel = fullScreenModel;
        this.halfScreenModel = halfScreenModel;
    }

    private DecodeResult decodeWith(@NonNull BarFinder decoder, @NonNull DecoderInfo decoderInfo, @NonNull ImageData image) throws DecodeException {
        long start = System.nanoTime();
        Mat sourceMat = null;
        try {
            sourceMat = image.getSourceMat(ImageFormat.GRAY);

            BarFinderResult barFinderResult = decoder.decode(sourceMat);
            long end = System.nanoTime();
            // Measured before the predictions are copied, so the cost covers grayscale conversion
            // and the model run; for example, 12,500,000 ns gives 12.5 ms.
            float costMs = (end - start) / 1_000_000f;
            // Starts empty and undecoded; with no predictions, the caller gets decoded false and
            // empty lists.
            DecodeResult result = new DecodeResult(image, decoderInfo);
            boolean decodedSuccess = false;
            for (BarFinderPrediction prediction : barFinderResult.getPredictions()) {
                // A prediction counts as decoded when its text is not empty.
                // Once a prediction passes, decodedSuccess stays true for all the predictions
                // after it.
                if (!TextUtils.isEmpty(prediction.getContent())) {
                    decodedSuccess = true;
                }
                Location location = null;
                Location displayLocation = null;
                if (locationEnabled) {
                    // A position is kept for predictions with confidence above 0.5 and, because
                    // decodedSuccess is sticky, for every prediction once any text has been read,
                    // even at low confidence.
                    if (prediction.getConfidence() > 0.5 || decodedSuccess) {
                        // Boxes must exceed 10 pixels on both sides, so a 10 by 40 box gets no
                        // location; the mat size is passed along with the box.
                        if (prediction.getWidth() > 10 && prediction.getHeight() > 10) {
                            location = new Location(prediction.getCenterX(), prediction.getCenterY(), prediction.getWidth(), prediction.getHeight(), prediction.getDegree(), sourceMat.width(), sourceMat.height());
                        }
                    }
                }
                if (this.displayLocationEnabled) {
                    // 显示位置目前与识别位置相同
                    displayLocation = location;
                }
                // Every prediction is appended, including ones with empty text, so contents may
                // hold empty strings next to decoded values.
                result.addContent(prediction.getContent(), ContentType.barCode(), prediction.getConfidence(), location, displayLocation);
            }
            result.setDecoded(decodedSuccess);
            result.setCostMillis(costMs);
            return result;
        } catch (Exception e) {
            // Any Exception, from conversion or from the model, leaves as a DecodeException tied
            // to this image.
            throw new DecodeException(image, e);
        } finally {
            // A mat made for this call is freed; the image's own raw mat stays with the image.
            if ((sourceMat != null) && (sourceMat != image.getRawData())) {
                sourceMat.release();
            }
        }
    }

    @NonNull
    private DecodeResult decodeFullScreen(@NonNull ImageData image) throws DecodeException {
        // Double-checked creation: the field is read once without the lock, then rechecked under
        // the lock so only one thread loads the model; the full-screen model also has angle
        // correction switched on.
        BarFinder decoder = this.fullScreenDecoder;
        if (decoder == null) {
            synchronized (this) {
                if (this.fullScreenDecoder == null) {
                    BarFinder newDecoder = BarFinder.createFromAsset(context, MODEL_FULL, this.fullScreenModel);
                    // If loading fails, the field stays null, the call throws, and the next call
                    // tries to load again.
                    if (newDecoder != null) {
                        newDecoder.setZBarEnabled(this.zBarEnabled);
                        newDecoder.setZXingEnabled(this.zXingEnabled);
                        newDecoder.setFullDecodeEnabled(this.fullDecodeEnabled);
                        newDecoder.setMaxCount(this.maxResultCount);
                        newDecoder.setCorrectAngleEnabled(true);
                        this.fullScreenDecoder = newDecoder;
                        decoder = newDecoder;
                    }
                } else {
                    decoder = this.fullScreenDecoder;
                }
            }
        }
        if (decoder == null) {
            throw new DecodeException(image, "can not create decoder");
        }
        return decodeWith(decoder, fullScreenInfo, image);
    }

    @NonNull
    private DecodeResult decodeHalfScreen(@NonNull ImageData image) throws DecodeException {
        // Same lazy creation as decodeFullScreen, but with the half-screen model and without
        // enabling angle correction.
        BarFinder decoder = this.halfScreenDecoder;
        if (decoder == null) {
            synchronized (this) {
                if (this.halfScreenDecoder == null) {
                    BarFinder newDecoder = BarFinder.createFromAsset(context, MODEL_HALF, halfScreenModel);
                    if (newDecoder != null) {
                        newDecoder.setZBarEnabled(this.zBarEnabled);
                        newDecoder.setZXingEnabled(this.zXingEnabled);
                        newDecoder.setFullDecodeEnabled(this.fullDecodeEnabled);
                        newDecoder.setMaxCount(this.maxResultCount);
                        this.halfScreenDecoder = newDecoder;
                        decoder = newDecoder;
                    }
                } else {
                    decoder = this.halfScreenDecoder;
                }
            }
        }
        if (decoder == null) {
            throw new DecodeException(image, "can not create decoder");
        }
        return decodeWith(decoder, halfScreenInfo, image);
    }

    @Override
    public DecodeResult decode(@NonNull final ImageData image) throws DecodeException {
        ZLog.i("BarFinderDecoder", "start decode");
        try {
            // A width-to-height ratio above 2.5 picks the half-screen model: 1920x720 gives 2.67
            // and goes there, while 1280x720 gives 1.78 and uses the full-screen one. A zero
            // height gives Infinity, choosing half-screen, and 0/0 gives NaN, choosing
            // full-screen.
            float rate = (float) image.getWidth() / (float) image.getHeight();
            if (rate > 2.5f) {
                return decodeHalfScreen(image);
            } else {
                return decodeFullScreen(image);
            }
        } finally {
            ZLog.i("BarFinderDecoder", "finish decode");
        }
    }

    @NonNull
    @Override
    public String getId() {
        // Always the full-screen id, BarFinder-d3, whichever model a decode uses.
        return fullScreenInfo.getId();
    }

    public int getMaxResultCount() {
        return this.maxResultCount;
    }

    @Nullable
    @Override
    public Object getParam(@NonNull String key) {
        // Five keys are recognised, and unknown keys return null; ZXing has no key and is reached
        // only through setZXingEnabled.
        Objects.requireNonNull(key, "key is null");
        if (key.equals(PARAM_ENABLE_ZBAR)) {
            return this.isZBarEnabled();
        } else if (key.equals(PARAM_ENABLE_FULL_DECODE)) {
            return this.isFullDecodeEnabled();
        } else if (key.equals(PARAM_MAX_RESULT_COUNT)) {
            return this.getMaxResultCount();
        } else if (key.equals(PARAM_ENABLE_LOCATION)) {
            return this.isLocationEnabled();
        } else if (key.equals(PARAM_ENABLE_DISPLAY_LOCATION)) {
            return this.isDisplayLocationEnabled();
        }
        return null;
    }

    public boolean isDisplayLocationEnabled() {
        return this.displayLocationEnabled;
    }

    public boolean isFullDecodeEnabled() {
        return this.fullDecodeEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isZBarEnabled() {
        return this.zBarEnabled;
    }

    public boolean isZXingEnabled() {
        return this.zXingEnabled;
    }

    @Override
    public void release() {
        // Releases whichever BarFinders were created or injected; the fields keep their
        // references.
        if (this.fullScreenDecoder != null) {
            this.fullScreenDecoder.release();
        }
        if (this.halfScreenDecoder != null) {
            this.halfScreenDecoder.release();
        }
    }

    public void setDisplayLocationEnabled(boolean enabled) {
        this.displayLocationEnabled = enabled;
    }

    public void setFullDecodeEnabled(boolean enabled) {
        this.fullDecodeEnabled = enabled;
    }

    public void setFullScreenDecoder(@NonNull BarFinder decoder) {
        // The previous instance is released unless it is the one being set again; the new one
        // receives none of this object's stored settings.
        if (this.fullScreenDecoder != null && this.fullScreenDecoder != decoder) {
            this.fullScreenDecoder.release();
        }
        this.fullScreenDecoder = decoder;
    }

    public void setHalfScreenDecoder(@NonNull BarFinder decoder) {
        if (this.halfScreenDecoder != null && this.halfScreenDecoder != decoder) {
            this.halfScreenDecoder.release();
        }
        this.halfScreenDecoder = decoder;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }

    @Override
    public boolean setParam(@NonNull String key, Object value) {
        Objects.requireNonNull(key, "key is null");
        // A value of the wrong type, or an unknown key, changes nothing and returns false; the
        // Integer is unboxed for the count.
        if (key.equals(PARAM_ENABLE_ZBAR) && value instanceof Boolean) {
            this.setZBarEnabled((boolean) value);
            return true;
        } else if (key.equals(PARAM_ENABLE_FULL_DECODE) && value instanceof Boolean) {
            this.setFullDecodeEnabled((boolean) value);
            return true;
        } else if (key.equals(PARAM_MAX_RESULT_COUNT) && value instanceof Integer) {
            this.setMaxResultCount((Integer) value);
            return true;
        } else if (key.equals(PARAM_ENABLE_LOCATION) && value instanceof Boolean) {
            this.setLocationEnabled((Boolean) value);
            return true;
        } else if (key.equals(PARAM_ENABLE_DISPLAY_LOCATION) && value instanceof Boolean) {
            this.setDisplayLocationEnabled((Boolean) value);
            return true;
        }
        return false;
    }

    public void setZBarEnabled(boolean enabled) {
        this.zBarEnabled = enabled;
        // Applies at once to any BarFinder already created, not only to ones created later.
        if (this.fullScreenDecoder != null) {
            this.fullScreenDecoder.setZBarEnabled(enabled);
        }
        if (this.halfScreenDecoder != null) {
            this.halfScreenDecoder.setZBarEnabled(this.zBarEnabled);
        }
    }

    public void setZXingEnabled(boolean enabled) {
        this.zXingEnabled = enabled;
        if (this.fullScreenDecoder != null) {
            this.fullScreenDecoder.setZXingEnabled(enabled);
        }
        if (this.halfScreenDecoder != null) {
            this.halfScreenDecoder.setZXingEnabled(this.zXingEnabled);
        }
    }
}
