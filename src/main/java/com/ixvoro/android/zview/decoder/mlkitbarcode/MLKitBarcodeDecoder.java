/*
 * Decodes Code 128 and QR codes with the ML Kit barcode scanner, blocking the calling thread on a
 * latch until the asynchronous scan task completes. YUV images are copied from a Mat into a byte
 * array, while other images go through an ARGB_8888 bitmap. The scanner is built lazily from the
 * barcode and QR flags and discarded whenever either flag changes, so the next decode rebuilds it.
 * The corner points of each detected code are fitted to a minimum-area rotated rectangle, which
 * becomes its Location when the location flags allow. Settings are read and written by string key
 * through getParam and setParam.
 */
package com.ixvoro.android.zview.decoder.mlkitbarcode;

import android.graphics.Bitmap;

import com.ixvoro.android.zview.core.image.ImageFormat;
import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.ContentType;
import com.ixvoro.android.zview.decoder.DecodeException;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.decoder.DecoderInfo;

import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;

import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.imgproc.Imgproc;

import com.google.android.gms.tasks.Task;

import releaser.Releaser;

public class MLKitBarcodeDecoder implements Decoder {
    public static MLKitBarcodeDecoder create() {
        return new MLKitBarcodeDecoder();
    }

    public static final String PARAM_ENABLE_QR_CODE = "EnableQRCode";
    public static final String PARAM_ENABLE_BARCODE = "EnableBarcode";
    public static final String PARAM_ENABLE_LOCATION = "EnableLocation";
    public static final String PARAM_ENABLE_DISPLAY_LOCATION = "EnableDisplayLocation";

    private boolean barcodeEnabled = true;
    private boolean qrCodeEnabled = true;
    private final DecoderInfo info = new DecoderInfo("MLKitBarcode", "1");
    /**
     * This initializer reads barcodeEnabled and qrCodeEnabled, which must be declared above it; if
     * it moved above them, both flags would still be false and construction would throw.
     */
    private BarcodeScanner scanner = buildScanner();
    private boolean locationEnabled = true;
    private boolean displayLocationEnabled = true;


    /**
     * Returns the cached scanner or builds one. The builder takes a first format plus an array of
     * extra formats, so the first enabled flag supplies the first format and QR joins the extras
     * only when barcode is also on. Disabling both flags does not fail in the setters; the
     * IllegalStateException comes from here on the next decode, where it is wrapped as a
     * DecodeException.
     */
    private BarcodeScanner buildScanner() {
        if (scanner == null) {
            Integer format = null;
            List<Integer> moreFormats = new ArrayList<>();
            if (barcodeEnabled) {
                format = Barcode.FORMAT_CODE_128;
            }
            if (qrCodeEnabled) {
                if (format == null) {
                    format = Barcode.FORMAT_QR_CODE;
                } else {
                    moreFormats.add(Barcode.FORMAT_QR_CODE);
                }
            }
            if (format == null) {
                throw new IllegalStateException("can not disable both Barcode and QRCode.");
            }

            int[] moreFormatsArray = new int[moreFormats.size()];
            for (int i = 0; i < moreFormats.size(); i++) {
                moreFormatsArray[i] = moreFormats.get(i);
            }

            BarcodeScannerOptions.Builder builder = new BarcodeScannerOptions.Builder();
            builder.setBarcodeFormats(format, moreFormatsArray);
            BarcodeScannerOptions options = builder.build();
            scanner = BarcodeScanning.getClient(options);
        }
        return scanner;
    }

    @Override
    public DecodeResult decode(ImageData image) throws DecodeException {
        ZLog.i("MLKitBarcodeDecoder", "start decode");
        Bitmap bitmap = null;
        Mat mat = null;

        try {
            long ns = System.nanoTime();
            InputImage mlKitImage;
            // Formats whose code is at or above YUV_NV21 take the YUV path, and anything in that
            // range other than NV21 is treated as YV12.
            if (image.getFormat() >= ImageFormat.YUV_NV21) {
                if (image.getFormat() == ImageFormat.YUV_NV21) {
                    mat = image.getSourceMat(ImageFormat.YUV_NV21);
                } else {
                    mat = image.getSourceMat(ImageFormat.YUV_YV12);
                }
                // This assumes one byte per Mat element; a 640x480 frame is stored as a 720x640
                // Mat, giving 460800 bytes and an image height of 720 / 3 * 2 = 480.
                byte[] data = new byte[mat.rows() * mat.cols()];
                mat.get(0, 0, data);

                // the mat holds YUV data: the image height is two thirds of the rows
                if (image.getFormat() == ImageFormat.YUV_NV21) {
                    // NV21
                    mlKitImage = InputImage.fromByteArray(data, mat.width(), mat.height() / 3 * 2, 0, InputImage.IMAGE_FORMAT_NV21);
                } else {
                    // YV12
                    mlKitImage = InputImage.fromByteArray(data, mat.width(), mat.height() / 3 * 2, 0, InputImage.IMAGE_FORMAT_YV12);
                }
            } else {
                bitmap = image.getSourceBitmap();
                // A bitmap that is not ARGB_8888 is copied to that config. The intermediate is
                // recycled only when it is not the image's raw data, and the copy then becomes the
                // bitmap freed in finally.
                if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    if (bitmap != image.getRawData()) {
                        bitmap.recycle();
                    }
                    bitmap = newBitmap;
                }
                mlKitImage = InputImage.fromBitmap(bitmap, 0);
            }

            // Both listeners count the latch down, so await returns on success or failure.
            // Listeners added without an executor run on the main thread, so calling decode from
            // the main thread would block forever.
            final CountDownLatch latch = new CountDownLatch(1);
            //开始识别
            Task<List<Barcode>> task = buildScanner().process(mlKitImage)
                    .addOnSuccessListener(barcode -> releaseOnSuccess(latch, barcode))
                    .addOnFailureListener(e -> releaseOnError(latch, e));
            latch.await();

            DecodeResult result = new DecodeResult(image, info);

            // The task is complete by now; getResult throws if the task failed, and the catch
            // below wraps that exception.
            List<Barcode> barcodes = task.getResult();
            long nse = System.nanoTime();
            float costMillis = (nse - ns) / 1e6f;
            // An empty list leaves the result undecoded unless the task carries an exception.
            if (!barcodes.isEmpty()) {
                for (Barcode barcode : barcodes) {
                    android.graphics.Point[] cornerPoints = barcode.getCornerPoints();
                    Point[] boxPoints = new Point[cornerPoints.length];
                    for (int i = 0; i < cornerPoints.length; i++) {
                        android.graphics.Point point = cornerPoints[i];
                        boxPoints[i] = new Point(point.x, point.y);
                    }
                    // Fits the smallest rotated rectangle around the corners; corners (10,10),
                    // (110,10), (110,60) and (10,60) give a 100 by 50 box centred at (60,35).
                    RotatedRect box = Imgproc.minAreaRect(new MatOfPoint2f(boxPoints));
                    Location location = null;
                    if (locationEnabled) {
                        // The Location also records the ML Kit input size, so its coordinates can
                        // be related to the frame they came from.
                        location = new Location((float) box.center.x, (float) box.center.y,
                                (float) box.size.width, (float) box.size.height,
                                (float) box.angle,
                                mlKitImage.getWidth(),
                                mlKitImage.getHeight());
                    }
                    // The display location reuses the same object, so it stays null whenever
                    // location is disabled, even with display enabled.
                    Location displayLocation = null;
                    if (displayLocationEnabled) {
                        displayLocation = location;
                    }

                    result.addContent(barcode.getRawValue(),
                            format2ContentType(barcode.getFormat()), 1.0f,
                            location, displayLocation);
                }
                // The original ML Kit barcode list is attached under "RawResult" alongside the
                // converted contents.
                result.putExtra("RawResult", barcodes);
                result.setDecoded(true);
            } else {
                Exception error = task.getException();
                if (error != null) {
                    throw new DecodeException(image, error);
                }
            }
            ZLog.d("MLKitBarcodeDecoder", String.format(Locale.ENGLISH, "total cost: %.1fms", costMillis));
            result.setCostMillis(costMillis);

            return result;
        } catch (Exception ex) {
            throw new DecodeException(image, ex);
        } finally {
            ZLog.i("MLKitBarcodeDecoder", "finish decode");
            // Frees only buffers created here; the image's raw bitmap or Mat is left for its
            // owner.
            if ((bitmap != null) && (bitmap != image.getRawData())) {
                bitmap.recycle();
            }
            if ((mat != null) && (mat != image.getRawData())) {
                mat.release();
            }
        }
    }

    /**
     * The listener only signals completion; barcodes are read from the task after the latch opens.
     */
    private static void releaseOnSuccess(CountDownLatch latch, List<Barcode> barcodes) {
        latch.countDown();
    }

    private static void releaseOnError(CountDownLatch latch, Exception error) {
        latch.countDown();
    }

    @Override
    public String getId() {
        return info.getId();
    }

    @Override
    public Object getParam(String key) {
        Objects.requireNonNull(key, "key is null");
        Object value = null;

        // Unknown keys return null.
        if (PARAM_ENABLE_QR_CODE.equals(key)) {
            value = isQRCodeEnabled();
        } else if (key.equals(PARAM_ENABLE_BARCODE)) {
            value = isBarcodeEnabled();
        }else if (PARAM_ENABLE_LOCATION.equals(key))  {
            value = isLocationEnabled();
        } else if (key.equals(PARAM_ENABLE_DISPLAY_LOCATION)) {
            value = isDisplayLocationEnabled();
        }

        return value;
    }

    public boolean isBarcodeEnabled() {
        return barcodeEnabled;
    }

    public boolean isDisplayLocationEnabled() {
        return displayLocationEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isQRCodeEnabled() {
        return qrCodeEnabled;
    }

    @Override
    public void release() {
        Releaser.release(this);
    }

    /**
     * Setting the same value keeps the cached scanner, while a change forces a rebuild on the next
     * decode.
     */
    public void setBarcodeEnabled(boolean barcodeEnabled) {
        if (this.barcodeEnabled != barcodeEnabled) {
            this.barcodeEnabled = barcodeEnabled;
            this.scanner = null;
        }
    }

    public void setDisplayLocationEnabled(boolean displayLocationEnabled) {
        this.displayLocationEnabled = displayLocationEnabled;
    }

    /**
     * No rebuild is needed here, because the location flags only affect how results are assembled.
     */
    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    @Override
    public boolean setParam(String key, Object value) {
        // Values are cast without a check: a non-Boolean value throws ClassCastException and null
        // throws NullPointerException when unboxed.
        Objects.requireNonNull(key, "key is null");
        if (key.equals(PARAM_ENABLE_QR_CODE)) {
            setQRCodeEnabled((Boolean) value);
            return true;
        }
        if (key.equals(PARAM_ENABLE_BARCODE)) {
            setBarcodeEnabled((Boolean) value);
            return true;
        }
        if (key.equals(PARAM_ENABLE_LOCATION)) {
            setLocationEnabled((Boolean) value);
            return true;
        }
        if (key.equals(PARAM_ENABLE_DISPLAY_LOCATION)) {
            setDisplayLocationEnabled((Boolean) value);
            return true;
        }

        return false;
    }

    public void setQRCodeEnabled(boolean enabled) {
        if (qrCodeEnabled != enabled) {
            qrCodeEnabled = enabled;
            scanner = null;
        }
    }

    /**
     * Every format other than unknown and QR, Code 128 included, maps to the generic barcode type.
     */
    private ContentType format2ContentType(int format) {
        if (format == Barcode.FORMAT_UNKNOWN) {
            return ContentType.unknown();
        }
        if (format != Barcode.FORMAT_QR_CODE) {
            return ContentType.barCode();
        }
        return ContentType.qrCode();
    }
}
