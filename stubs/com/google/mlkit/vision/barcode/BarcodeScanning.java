/* Stand-in for ML Kit barcode-scanning (com.google.mlkit.vision.barcode), which no registry here serves: decodes with ZXing; InputImage and Task come from the served vision-common and play-services-tasks. Called members only. */
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Point;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Returns at most one barcode per image, because a single ZXing decode is run, while ML Kit
 * reports every barcode it finds in the image.
 */
public final class BarcodeScanning {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mlkit-barcode");
        t.setDaemon(true);
        return t;
    });

    private static final int[][] FORMAT_MAP = {
            {Barcode.FORMAT_CODE_128, BarcodeFormat.CODE_128.ordinal()},
            {Barcode.FORMAT_CODE_39, BarcodeFormat.CODE_39.ordinal()},
            {Barcode.FORMAT_CODE_93, BarcodeFormat.CODE_93.ordinal()},
            {Barcode.FORMAT_CODABAR, BarcodeFormat.CODABAR.ordinal()},
            {Barcode.FORMAT_DATA_MATRIX, BarcodeFormat.DATA_MATRIX.ordinal()},
            {Barcode.FORMAT_EAN_13, BarcodeFormat.EAN_13.ordinal()},
            {Barcode.FORMAT_EAN_8, BarcodeFormat.EAN_8.ordinal()},
            {Barcode.FORMAT_ITF, BarcodeFormat.ITF.ordinal()},
            {Barcode.FORMAT_QR_CODE, BarcodeFormat.QR_CODE.ordinal()},
            {Barcode.FORMAT_UPC_A, BarcodeFormat.UPC_A.ordinal()},
            {Barcode.FORMAT_UPC_E, BarcodeFormat.UPC_E.ordinal()},
            {Barcode.FORMAT_PDF417, BarcodeFormat.PDF_417.ordinal()},
            {Barcode.FORMAT_AZTEC, BarcodeFormat.AZTEC.ordinal()},
    };

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return getClient(new BarcodeScannerOptions.Builder().build());
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (int[] m : FORMAT_MAP) {
            if (options.getFormats() == Barcode.FORMAT_ALL_FORMATS || (options.getFormats() & m[0]) != 0) {
                formats.add(BarcodeFormat.values()[m[1]]);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new BarcodeScanner() {
            @Override
            public Task<List<Barcode>> process(InputImage image) {
                TaskCompletionSource<List<Barcode>> source = new TaskCompletionSource<>();
                EXECUTOR.execute(() -> {
                    try {
                        source.setResult(decode(image, hints));
                    } catch (Exception e) {
                        source.setException(e);
                    }
                });
                return source.getTask();
            }

            @Override
            public void close() {
            }
        };
    }

    static List<Barcode> decode(InputImage image, Map<DecodeHintType, Object> hints) {
        LuminanceSource source;
        int w = image.getWidth();
        int h = image.getHeight();
        // The image's rotation is never applied, so decoding and corner points use the unrotated
        // frame, unlike ML Kit, which honours the rotation degrees given with the InputImage.
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        } else {
            // NV21 and YV12 both start with the full-size luminance plane
            ByteBuffer buffer = image.getByteBuffer();
            if (buffer == null) {
                throw new IllegalArgumentException("unsupported input image format " + image.getFormat());
            }
            byte[] data = new byte[buffer.remaining()];
            buffer.duplicate().get(data);
            source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        List<Barcode> list = new ArrayList<>();
        list.add(new Barcode(result.getText(), toFormat(result.getBarcodeFormat()), corners(result.getResultPoints())));
        return list;
    }

    private static int toFormat(BarcodeFormat format) {
        for (int[] m : FORMAT_MAP) {
            if (m[1] == format.ordinal()) {
                return m[0];
            }
        }
        return Barcode.FORMAT_UNKNOWN;
    }

    /** ZXing gives 2 points for a 1D code and 3-4 for 2D; their bounding box gives the 4 corners. */
    private static Point[] corners(ResultPoint[] points) {
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        if (points != null) {
            for (ResultPoint p : points) {
                if (p == null) continue;
                l = Math.min(l, p.getX());
                t = Math.min(t, p.getY());
                r = Math.max(r, p.getX());
                b = Math.max(b, p.getY());
            }
        }
        if (l > r) {
            return new Point[0];
        }
        if (b - t < 1) {
            // a 1D code's points lie on one row: give the box some height
            t -= 1;
            b += 1;
        }
        return new Point[]{new Point((int) l, (int) t), new Point((int) r, (int) t),
                new Point((int) r, (int) b), new Point((int) l, (int) b)};
    }
}
