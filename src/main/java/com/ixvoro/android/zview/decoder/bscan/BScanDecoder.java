/*
 * Decodes Code 128 barcodes, and QR codes when enabled, by converting the image to a
 * single-channel grayscale Mat, copying its pixels into a byte array and passing them to a
 * BarcodeReader. The QR toggle rebuilds the ZXing hint map handed to the reader, and getParam and
 * setParam expose that toggle under the "EnableQRCode" key. Each decode returns either a decoded
 * DecodeResult with confidence 1.0 or an undecoded one with 0.0, and wraps any exception in a
 * DecodeException.
 */
package com.ixvoro.android.zview.decoder.bscan;

import android.text.TextUtils;

import com.ixvoro.android.zview.core.image.ImageFormat;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.ContentType;
import com.ixvoro.android.zview.decoder.DecodeException;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.decoder.DecoderInfo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Objects;

import reader.BarcodeReader;
import releaser.Releaser;

import org.opencv.core.Mat;

/**
 * @Description: BScan 条码解码器
 */
public final class BScanDecoder implements Decoder {
    public static final String PARAM_ENABLE_QR_CODE = "EnableQRCode";

    /**
     * Turns off try-harder and inverted scanning and turns on auto-rotate, then enables QR so
     * format hints reach the reader before the first decode. The public constructor sets no hints
     * and leaves qrCodeEnabled false.
     */
    public static BScanDecoder create() {
        BarcodeReader core = new BarcodeReader();
        core.setTryHarder(false);
        core.setAutoRotate(true);
        core.setTryInverted(false);
        BScanDecoder decoder = new BScanDecoder(core);
        decoder.setQRCodeEnabled(true);
        return decoder;
    }

    private final BarcodeReader core;
    private final DecoderInfo info = new DecoderInfo("BScan", "2");
    /**
     * Holds the last value passed to setQRCodeEnabled.
     */
    private boolean qrCodeEnabled;

    public BScanDecoder(BarcodeReader core) {
        this.core = core;
    }

    @Override
    public DecodeResult decode(ImageData image) throws DecodeException {
        ZLog.i("BScanDecoder", "start decode");
        Mat mat = null;
        try {
            long s = System.nanoTime();
            // single channel: one byte per pixel
            mat = image.getSourceMat(ImageFormat.GRAY);
            // The buffer holds one byte per pixel, so a 640x480 gray Mat needs 307200 bytes,
            // filled from row 0, column 0.
            byte[] data = new byte[mat.width() * mat.height()];
            mat.get(0, 0, data);

            // Only a ZXing Result counts as a hit; any other raw value falls through to the
            // undecoded result.
            Object raw = core.decode(data, mat.width(), mat.height()).raw;
            long f = System.nanoTime();
            // Converts nanoseconds to milliseconds, for example 2,500,000 ns gives 2.5f.
            float costMillis = (f - s) / 1e6f;
            if (raw instanceof Result) {
                Result result = (Result) raw;
                String content = result.getText();
                ContentType type = codeFormat2ContentType(result.getBarcodeFormat());
                // A Result with null or empty text is still reported as not decoded.
                if (!TextUtils.isEmpty(content)) {
                    return new DecodeResult(image,
                            info,
                            true, content, type,
                            1.0f, costMillis);
                }
            }
            return new DecodeResult(image,
                    info,
                    false, null, ContentType.empty(),
                    0.0f, costMillis);
        } catch (Exception ex) {
            throw new DecodeException(image, ex);
        } finally {
            // Only a Mat produced by conversion is released; the image's own raw Mat is left as
            // is.
            if ((mat != null) && (mat != image.getRawMat())) {
                mat.release();
            }
            ZLog.i("BScanDecoder", "finish decode");
        }
    }

    public BarcodeReader getCore() {
        return core;
    }

    @Override
    public String getId() {
        return info.getId();
    }


    @Override
    public Object getParam(String key) {
        Objects.requireNonNull(key, "key is null");
        switch (key) {
            case PARAM_ENABLE_QR_CODE:
                return isQRCodeEnabled();
            default:
                // Unknown keys return null instead of throwing.
                return null;
        }
    }

    public boolean isQRCodeEnabled() {
        return qrCodeEnabled;
    }

    @Override
    public void release() {
        Releaser.release(this);
    }

    @Override
    public boolean setParam(String key, Object value) {
        Objects.requireNonNull(key, "key is null");
        switch (key) {
            case PARAM_ENABLE_QR_CODE:
                if (value instanceof Boolean) {
                    setQRCodeEnabled((Boolean) value);
                    return true;
                }
                // A non-Boolean or null value leaves the setting unchanged and makes the method
                // return false.
                break;
        }
        return false;
    }

    /**
     * Each call builds a new map that replaces the reader's hints wholesale: both branches allow
     * CODE_128 with UTF-8 text, and the enabled branch adds QR_CODE.
     */
    public void setQRCodeEnabled(boolean enabled) {
        qrCodeEnabled = enabled;
        HashMap<DecodeHintType, Object> hintMap;
        if (enabled) {
            hintMap = new HashMap<>();

            EnumSet<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
            decodeFormats.addAll(EnumSet.of(BarcodeFormat.CODE_128));
            decodeFormats.addAll(EnumSet.of(BarcodeFormat.QR_CODE));
            hintMap.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            hintMap.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        } else {
            hintMap = new HashMap<>();

            EnumSet<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
            decodeFormats.addAll(EnumSet.of(BarcodeFormat.CODE_128));
            hintMap.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            hintMap.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        }
        core.setHints(hintMap);
    }


    /**
     * Maps null to unknown, Code 128 to a barcode type with a "Code128" subtype, QR to the QR type
     * and every other format to a generic barcode.
     */
    private ContentType codeFormat2ContentType(BarcodeFormat format) {
        if (format == null) {
            return ContentType.unknown();
        }
        switch (format) {
            case CODE_128:
                return ContentType.create("BarCode", "Code128");
            case QR_CODE:
                return ContentType.qrCode();
        }
        return ContentType.barCode();
    }
}
