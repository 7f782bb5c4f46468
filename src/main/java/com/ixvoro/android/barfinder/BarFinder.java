/*
 * Finds and reads barcodes in OpenCV Mats by combining a native detector, reached through a
 * handle, with optional ZXing and ZBar decoders. Construction creates the native handle and the
 * ZXing reader, and loadModelFromAsset then loads models into that handle. decodeInternal runs the
 * native search first. For each prediction left without content, it warps the predicted box
 * upright and tries ZXing, then ZBar. If still nothing is read and full decoding is on, it decodes
 * the whole image with ZBar, then ZXing, and writes the location into the first prediction.
 * release frees the handle and the scanner; after that, the setters and decoding throw
 * IllegalStateException.
 */
package com.ixvoro.android.barfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.qrcode.detector.FinderPattern;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import com.google.zxing.common.HybridBinarizer;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Bar/QR Code Finder 的 Java API
 */
@SuppressWarnings("unused")
public class BarFinder {
    private static final String TAG = "BarFinder";

    /**
     * Detector and recognizer codes are passed unchanged to the native loader; their meaning is
     * defined on the native side.
     */
    public static final int DETECTOR_HALF_SCREEN_V1 = 10;
    public static final int DETECTOR_FULL_SCREEN_2020_V3 = 3;

    public static final int RECOGNIZER_M5 = 5;

    /**
     * Same value as DETECTOR_HALF_SCREEN_V1.
     */
    @Deprecated
    public static final int MODEL_HALF_SCREEN_V1 = 10;
    /**
     * Same value as DETECTOR_FULL_SCREEN_2020_V3.
     */
    @Deprecated
    public static final int MODEL_FULL_SCREEN_2020_V3 = 3;

    public static final int DETECTOR_JINGLING_V1 = 20;
    public static final int DETECTOR_JINGLING_V2 = 21;
    public static final int DETECTOR_JINGLING_QR_V1 = 30;
    public static final int DETECTOR_YODO_M2 = 40;

    /**
     * Fixed at construction and sent with every model load.
     */
    public final int detectorType;
    /**
     * Holds -1 when built by the single-model createFromAsset; the single-model loadModelFromAsset
     * sends -1 no matter what this holds.
     */
    public final int recognizerType;

    /**
     * 0 means there is no native instance, either because initDecoders could not create one or
     * because release ran. Model loads then return false, and decodeInternal and the threshold,
     * count and angle setters throw.
     */
    public long nativeHandle = 0;

    /**
     * Changed through setZBarEnabled, which leaves it true only once a scanner exists.
     */
    public boolean zbarEnabled = false;
    /**
     * Stays null until setZBarEnabled(true) succeeds; release destroys it and sets it back to
     * null.
     */
    public ImageScanner zbarScanner;

    public boolean zxingEnabled = true;
    /**
     * When true and no prediction was read, the whole image is passed to the decoders as a last
     * resort.
     */
    public boolean fullDecodeEnabled = false;
    public MultiFormatReader zxingReader;
    /**
     * Defaults to CODE_128 only with UTF-8 text. The map is applied to the reader and also passed
     * on every decode call, so it alone controls which formats ZXing reads.
     */
    public Map<DecodeHintType, Object> decodeHints;

    /**
     * Sent to the native side on each successful model load and by setMaxCount.
     */
    public int maxCount = 1;
    /**
     * Loading a model re-sends only maxCount and correctAngleEnabled, so these two thresholds
     * reach the native side only through their setters.
     */
    public float detectConfidenceThreshold = 0.9f;
    public float recognizeConfidenceThreshold =0.5f;
    public boolean correctAngleEnabled;

    /**
     * If native creation fails, the object is still built, but nativeHandle stays 0 and every
     * model load returns false.
     */
    public BarFinder(int detectorType, int recognizerType) {
        this.detectorType = detectorType;
        this.recognizerType = recognizerType;
        initDecoders();
    }

    /**
     * Returns null when either the native handle or the detector model could not be created or
     * loaded.
     */
    public static BarFinder createFromAsset(Context context, int detectorType, String detectModelAssetPath) {
        BarFinder barFinder = new BarFinder(detectorType, -1);
        if (!barFinder.loadModelFromAsset(context, detectModelAssetPath)) {
            return null;
        }
        return barFinder;
    }

    /**
     * Same as the single-model factory, but loads the recognizer model as well.
     */
    public static BarFinder createFromAsset(Context context, int detectorType, String detectModelAssetPath, int recognizerType, String recognizeModelAssetPath) {
        BarFinder barFinder = new BarFinder(detectorType, recognizerType);
        if (!barFinder.loadModelFromAsset(context, detectModelAssetPath, recognizeModelAssetPath)) {
            return null;
        }
        return barFinder;
    }

    /**
     * Rotates the whole image about the box centre by angle and maps the box corners through the
     * same matrix. It then cuts out their upright bounding rectangle, clamped to the image. For
     * example, centre (50,50), w 20, h 10 and angle 0 give corners from (40,45) to (60,55), so
     * rows 45 to 55 and columns 40 to 60 are returned. The result is a submat view of the rotated
     * copy.
     */
    public static Mat cropMat(Mat src, double x_center, double y_center, double w, double h, double angle) {
        Mat rotate = new Mat();

        Point center = new Point(x_center, y_center);

        //计算旋转矩阵
        Mat m = Imgproc.getRotationMatrix2D(center, angle, 1);
        //旋转图像
        Imgproc.warpAffine(src, rotate, m, src.size());
        RotatedRect rotatedRect = new RotatedRect(center, new Size(w, h), angle);
        //获得旋转矩形的四个顶点
        Point[] rect_point = new Point[4];
        rotatedRect.points(rect_point);

        MatOfPoint matOfPoint1 = new MatOfPoint(rect_point);

        MatOfPoint matOfPoint = new MatOfPoint();
        //转换移动点
        Core.transform(matOfPoint1, matOfPoint, m);
        //计算感兴趣区域 即 正放的矩形
        Rect rect_roi = Imgproc.boundingRect(matOfPoint);
        // br() is one past the last pixel, which matches submat's exclusive end bounds.
        int x = (int) rect_roi.tl().x;
        int y = (int) rect_roi.tl().y;
        int xRight = (int) rect_roi.br().x;
        int yBott = (int) rect_roi.br().y;

        int x1;
        int y1;
        int xRight1;
        int yBott1;

        x1 = x;
        y1 = y;
        xRight1 = xRight;
        yBott1 = yBott;

        int width = rotate.width();
        int height = rotate.height();

        // Clamping keeps the range inside the rotated image, which has the same size as src.
        if (y1 < 0) {
            y1 = 0;
        }
        if (x1 < 0) {
            x1 = 0;
        }
        if (yBott1 > height) {
            yBott1 = height;
        }
        if (xRight1 > width) {
            xRight1 = width;
        }

        // Tests the clamped corners, so an empty or inverted box is caught before submat would
        // throw.
        if (y1 >= yBott1 || x1 >= xRight1) {
            return new Mat(1, 1, rotate.type());
        }

        //矩形截取
        return rotate.submat(y1, yBott1, x1, xRight1);
    }

    /**
     * Maps the rotated box straight onto an upright w by h image with a single perspective warp,
     * without rotating the whole frame first. w and h are the output size in pixels.
     */
    public static Mat cropPerspective(Mat src, double x_center, double y_center, double w, double h, double angle) {
        Point center = new Point(x_center, y_center);
        RotatedRect rotatedRect = new RotatedRect(center, new Size(w, h), angle);
        //获得旋转矩形的四个顶点
        Point[] rect_point = new Point[4];
        rotatedRect.points(rect_point);
        // The destination corners follow the order RotatedRect.points returns: bottom-left,
        // top-left, top-right, bottom-right. For w=100 and h=40 they are (0,39), (0,0), (99,0) and
        // (99,39).
        Point[] pt1 = {new Point(0, h - 1), new Point(0, 0), new Point(w - 1, 0), new Point(w - 1, h - 1)};
        Mat m = Imgproc.getPerspectiveTransform(new MatOfPoint2f(rect_point), new MatOfPoint2f(pt1));
        Mat dst = new Mat();
        Imgproc.warpPerspective(src, dst, m, new Size(w, h));
        return dst;
    }

    /**
     * 识别输入 Mat 中的条码
     *
     * @param mat 图像 Mat
     * @return 识别结果
     */
    public BarFinderResult decode(Mat mat) {
        return decodeInternal(mat);
    }

    @Deprecated
    public List<BarFinderResult> decode(Mat mat, int max) {
        // Sends max only to the native handle and leaves the maxCount field unchanged. The
        // returned list always has one element, which wraps the whole result.
        BarFinderJni.setMaxCount(nativeHandle, max);
        BarFinderResult result = decodeInternal(mat);
        return Collections.singletonList(result);
    }

    /**
     * Takes a single-channel or 3-channel 8-bit Mat; a 3-channel Mat is converted to grey first,
     * because the buffer holds one byte per pixel and is passed as GREY. Returns the first symbol
     * with non-empty data, or null on no match or any error; the native image is always destroyed.
     */
    public final Symbol decodeWithZBar(Mat mat) {
        Image image = null;
        Mat grey = mat;
        try {
            if (mat.channels() == 3) {
                grey = new Mat();
                Imgproc.cvtColor(mat, grey, Imgproc.COLOR_RGB2GRAY);
            }
            // One byte per pixel, matching the single-channel grey Mat after the conversion above.
            byte[] pixels = new byte[grey.width() * grey.height()];
            grey.get(0, 0, pixels);
            image = new Image(grey.width(), grey.height(), "GREY");
            image.setData(pixels);

            // scanImage returns 0 when nothing is found; in every other case the results are
            // searched for the first symbol with data.
            if (zbarScanner.scanImage(image) != 0) {
                for (Symbol symbol : zbarScanner.getResults()) {
                    if (!TextUtils.isEmpty(symbol.getData())) {
                        return symbol;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "ZBar decode failed", e);
        } finally {
            if (image != null) {
                image.destroy();
            }
            // Releases only the copy made here; the caller's Mat is left untouched.
            if (grey != mat) {
                grey.release();
            }
        }
        return null;
    }

    /**
     * A failure to create the native handle is logged and leaves nativeHandle at 0. The ZXing
     * reader is created even if setting its hints fails.
     */
    public final void initDecoders() {
        try {
            nativeHandle = BarFinderJni.createBarFinder();
        } catch (Exception e) {
            nativeHandle = 0;
            Log.w(TAG, "init BarFinder failed", e);
        }

        zxingReader = new MultiFormatReader();
        try {
            // Because only CODE_128 is allowed, the QR_CODE branch in decodeInternal can only run
            // after setZXingDecodeHints permits that format.
            Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            formats.addAll(EnumSet.of(BarcodeFormat.CODE_128));

            decodeHints = new EnumMap<>(DecodeHintType.class);
            decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            decodeHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

            zxingReader.setHints(decodeHints);
        } catch (Exception e) {
            Log.w(TAG, "init ZXing failed", e);
        }
    }

    /**
     * Precondition: the Mat is 8-bit with one or three channels and a native handle exists. The
     * returned result is the native one, changed in place.
     */
    public final BarFinderResult decodeInternal(Mat mat) {
        if (mat.type() != CvType.CV_8UC1 && mat.type() != CvType.CV_8UC3) {
            throw new IllegalArgumentException("Source mat type:" + mat.type() + " is not supported.");
        }
        if (nativeHandle == 0) {
            throw new IllegalStateException("Model is not loaded.");
        }

        BarFinderResult result = BarFinderJni.findMat(nativeHandle, mat.nativeObj);

        // This pass runs only when the native search read nothing. It still visits every
        // prediction, even after one has been decoded and found has been set.
        if (!result.isFound()) {
            for (BarFinderPrediction prediction : result.getPredictions()) {
                if (prediction.getContent().isEmpty() && (zbarEnabled || zxingEnabled)) {
                    // Content must be non-null here, because isEmpty is called on it directly.
                    Mat temp = cropPerspective(mat, prediction.getCenterX(), prediction.getCenterY(),
                            prediction.getWidth(), prediction.getHeight(), prediction.getDegree());

                    Result zxResult;
                    // ZXing is tried first; ZBar runs only when ZXing is off or returns null.
                    if (zxingEnabled && (zxResult = decodeWithZXing(temp)) != null) {
                        prediction.setContent(zxResult.getText());
                        result.setFound(true);
                    } else if (zbarEnabled) {
                        Symbol symbol = decodeWithZBar(temp);
                        if (symbol != null) {
                            prediction.setContent(symbol.getData());
                            result.setFound(true);
                        }
                    }
                }
            }
        }

        if (!result.isFound()) {
            // The first prediction becomes the slot for a full-image result, so this path expects
            // the native result to carry at least one prediction.
            BarFinderPrediction prediction = result.getPredictions().get(0);
            if (fullDecodeEnabled && (zxingEnabled || zbarEnabled)) {
                // In the full-image pass, ZBar is tried before ZXing, the reverse of the crop pass
                // above.
                if (zbarEnabled) {
                    Symbol symbol = decodeWithZBar(mat);
                    if (symbol != null) {
                        Log.v(TAG, "ZBar FullDecoded");
                        result.setFound(true);
                        prediction.setContent(symbol.getData());
                        prediction.setConfidence(1);
                        RotatedRect rect = null;
                        try {
                            // ZBar 返回的是四个点位置，没有角度信息，用这些点的最小外接矩形计算位置和角度
                            ArrayList<Point> points = new ArrayList<>();
                            // A location point with both coordinates negative is skipped.
                            for (int i = 0; i < 4; i++) {
                                int[] coords = symbol.getLocationPoint(i);
                                if (coords[0] < 0 && coords[1] < 0) {
                                    continue;
                                }
                                points.add(new Point(coords[0], coords[1]));
                            }
                            // minAreaRect needs at least two points to give a box with a size.
                            if (points.size() >= 2) {
                                MatOfPoint2f pointMat = new MatOfPoint2f();
                                pointMat.fromList(points);
                                RotatedRect rectTemp = Imgproc.minAreaRect(pointMat);
                                float x = (float) rectTemp.center.x;
                                float y = (float) rectTemp.center.y;
                                float width = (float) rectTemp.size.width;
                                float height = (float) rectTemp.size.height;
                                float degree = (float) rectTemp.angle;
                                // After this step, width is the shorter side, and the box is built
                                // with the longer side as its width. For example, width 200,
                                // height 12 and angle -5 swap to 12 and 200, the short side is
                                // raised to 20, and the result is Size(200,20) at -5 degrees. If
                                // the long side is 20 or less, rect stays null.
                                if (width < height) {
                                    degree = degree + 90;
                                } else {
                                    float temp = width;
                                    width = height;
                                    height = temp;
                                }
                                if (width < 20) width = 20;
                                if (height > 20) {
                                    rect = new RotatedRect(new Point(x, y), new Size(height, width), degree);
                                }
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "getZBarResultLocation");
                        }

                        // If no location could be computed, the box is zeroed, but found and the
                        // content are kept.
                        if (rect != null) {
                            prediction.setCenterX((float) rect.center.x);
                            prediction.setCenterY((float) rect.center.y);
                            prediction.setWidth((float) rect.size.width);
                            prediction.setHeight((float) rect.size.height);
                            prediction.setDegree((float) rect.angle);
                        } else {
                            prediction.setCenterX(0);
                            prediction.setCenterY(0);
                            prediction.setWidth(0);
                            prediction.setHeight(0);
                            prediction.setDegree(0);
                        }

                        // Returns here, so ZXing is never tried once ZBar has read the code.
                        return result;
                    }
                }
                // Reached when ZBar is off or read nothing.
                if (zxingEnabled) {
                    Result result1 = decodeWithZXing(mat);
                    if (result1 != null) {
                        Log.v(TAG, "ZXing FullDecoded");
                        prediction.setContent(result1.getText());
                        RotatedRect rect = null;
                        try {
                            ResultPoint[] resultPoints = result1.getResultPoints();
                            if (resultPoints != null && resultPoints.length != 0) {
                                if (result1.getBarcodeFormat() == BarcodeFormat.CODE_128) {
                                    // Uses the two endpoints of the scanned row. For example,
                                    // (100,50) and (300,54) give centre (200,52), width 200, and
                                    // height 4, which is raised to 20.
                                    float x = (resultPoints[0].getX() + resultPoints[1].getX()) / 2.0f;
                                    float y = (resultPoints[0].getY() + resultPoints[1].getY()) / 2.0f;
                                    float width = Math.abs(resultPoints[1].getX() - resultPoints[0].getX());
                                    float height = Math.abs(resultPoints[1].getY() - resultPoints[0].getY());
                                    if (height < 20) height = 20;
                                    // Widens by (v + 15) / v, where v is the value returned by
                                    // getNumBits(); for v = 30 the width grows by 1.5x.
                                    float fixP = (float) (result1.getNumBits() + 15) / result1.getNumBits();
                                    // Angle 0 gives an axis-aligned box, however tilted the code
                                    // is.
                                    rect = new RotatedRect(new Point(x, y), new Size(width * fixP, height), 0);
                                } else if (result1.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
                                    ArrayList<Point> points = new ArrayList<>();
                                    int count = 0;
                                    float totalRadius = 0f;
                                    for (ResultPoint point : resultPoints) {
                                        // Only points of type FinderPattern add to the average radius used
                                        // to pad the box.
                                        if (point instanceof FinderPattern) {
                                            points.add(new Point(point.getX(), point.getY()));
                                            totalRadius += ((FinderPattern) point).getEstimatedModuleSize();
                                            count++;
                                        }
                                    }

                                    // ZXing 识别成功，但其只返回四个顶点中的三个，需要计算第四个顶点的位置
                                    float center_x = (resultPoints[0].getX() + resultPoints[2].getX()) / 2;
                                    float center_y = (resultPoints[0].getY() + resultPoints[2].getY()) / 2;
                                    float fixPointX = center_x + (center_x - resultPoints[1].getX());
                                    float fixPointY = center_y + (center_y - resultPoints[1].getY());
                                    points.add(new Point(fixPointX, fixPointY));

                                    MatOfPoint2f pointMat = new MatOfPoint2f();
                                    pointMat.fromList(points);
                                    rect = Imgproc.minAreaRect(pointMat);
                                    // Pads each side by 7 times the average radius; if no FinderPattern
                                    // point was found, count is 0 and the size becomes NaN.
                                    float fixSize = 7.0f * (totalRadius / count);
                                    // Example: three finder patterns with module size 4 give
                                    // fixSize 28, so a 100 by 100 box becomes 128 by 128.
                                    rect.size = new Size((float) rect.size.width + fixSize, (float) rect.size.height + fixSize);
                                }
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "getZXingResultLocation error", e);
                        }
                        // Confidence is set to 1 and found is set true even when the location fell
                        // back to zeros.
                        prediction.setConfidence(1);
                        result.setFound(true);
                        if (rect != null) {
                            prediction.setCenterX((float) rect.center.x);
                            prediction.setCenterY((float) rect.center.y);
                            prediction.setWidth((float) rect.size.width);
                            prediction.setHeight((float) rect.size.height);
                            prediction.setDegree((float) rect.angle);
                        } else {
                            prediction.setCenterX(0);
                            prediction.setCenterY(0);
                            prediction.setWidth(0);
                            prediction.setHeight(0);
                            prediction.setDegree(0);
                        }
                        return result;
                    }
                }
            }

            // No decoder read anything, so the first prediction's content is cleared to an empty
            // string and found stays false.
            prediction.setContent("");
        }

        return result;
    }

    public float getDetectConfidenceThreshold() {
        return detectConfidenceThreshold;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public float getRecognizeConfidenceThreshold() {
        return recognizeConfidenceThreshold;
    }

    /**
     * Converts through an ARGB_8888 Bitmap into the int pixels RGBLuminanceSource needs, then
     * recycles the Bitmap once the pixels are copied. Returns null both when no code is found and,
     * after logging, on any other exception.
     */
    public final Result decodeWithZXing(Mat mat) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, bitmap);
            int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            bitmap.recycle();
            RGBLuminanceSource source = new RGBLuminanceSource(mat.width(), mat.height(), intArray);
            BinaryBitmap bitmap2 = new BinaryBitmap(new HybridBinarizer(source));

            return zxingReader.decode(bitmap2, decodeHints);
        } catch (NotFoundException notFoundException) {
            // ignored
        } catch (Exception e) {
            Log.w(TAG, "ZXing decode failed", e);
        }

        return null;
    }

    public boolean isCorrectAngleEnabled() {
        return correctAngleEnabled;
    }

    public boolean isFullDecodeEnabled() {
        return fullDecodeEnabled;
    }

    public boolean isZBarEnabled() {
        return zbarEnabled;
    }

    public boolean isZXingEnabled() {
        return zxingEnabled;
    }

    /**
     * Returns false when there is no handle or loading throws. On success, it re-sends the
     * Java-side maxCount and correctAngleEnabled to the native handle.
     */
    public boolean loadModelFromAsset(Context context, String detectModelAssetPath) {
        if (nativeHandle == 0) {
            Log.w(TAG, "loadModelFromAsset failed, handle is not created");
            return false;
        }
        try {
            boolean result = BarFinderJni.loadModelFromAsset(nativeHandle, context.getAssets(), detectorType, detectModelAssetPath, -1, null);
            if (result) {
                BarFinderJni.setMaxCount(nativeHandle, maxCount);
                BarFinderJni.setCorrectAngleEnabled(nativeHandle, correctAngleEnabled);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "loadModelFromAsset failed", e);
            return false;
        }
    }

    /**
     * Like the single-model load, but sends recognizerType and the recognizer path as well.
     */
    public boolean loadModelFromAsset(Context context, String detectModelAssetPath, String reorganizeModelAssetPath) {
        if (nativeHandle == 0) {
            Log.w(TAG, "loadModelFromAsset failed, handle is not created");
            return false;
        }
        try {
            boolean result = BarFinderJni.loadModelFromAsset(nativeHandle, context.getAssets(), detectorType, detectModelAssetPath, recognizerType, reorganizeModelAssetPath);
            if (result) {
                BarFinderJni.setMaxCount(nativeHandle, maxCount);
                BarFinderJni.setCorrectAngleEnabled(nativeHandle, correctAngleEnabled);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "loadModelFromAsset failed", e);
            return false;
        }
    }

    /**
     * nativeHandle is reset to 0 even if the native release throws. A failure while destroying the
     * scanner is swallowed in the same way.
     */
    public void release() {
        try {
            BarFinderJni.release(nativeHandle);
        } catch (Exception e) {
            // ignore
        } finally {
            nativeHandle = 0;
        }

        try {
            if (zbarScanner != null) {
                zbarScanner.destroy();
            }
        } catch (Exception e) {
            // ignore
        } finally {
            zbarScanner = null;
        }
        zbarScanner = null;
    }

    /**
     * The check runs before the field is written, so a failed call leaves the field unchanged.
     */
    public void setCorrectAngleEnabled(boolean correctAngleEnabled) {
        if (nativeHandle == 0) {
            throw new IllegalStateException("Model is not loaded.");
        }
        this.correctAngleEnabled = correctAngleEnabled;
        BarFinderJni.setCorrectAngleEnabled(nativeHandle, correctAngleEnabled);
    }

    public void setDetectConfidenceThreshold(float confidenceThreshold) {
        if (nativeHandle == 0) {
            throw new IllegalStateException("Model is not loaded.");
        }
        this.detectConfidenceThreshold = confidenceThreshold;
        BarFinderJni.setDetectConfidenceThreshold(nativeHandle, confidenceThreshold);
    }

    /**
     * Stored on the Java side only; decodeInternal reads it on each call.
     */
    public void setFullDecodeEnabled(boolean fullDecodeEnabled) {
        this.fullDecodeEnabled = fullDecodeEnabled;
    }

    /**
     * Updates the field as well as the native side, unlike the deprecated decode overload.
     */
    public void setMaxCount(int max) {
        if (nativeHandle == 0) {
            throw new IllegalStateException("Model is not loaded.");
        }
        this.maxCount = max;
        BarFinderJni.setMaxCount(nativeHandle, max);
    }

    public void setRecognizeConfidenceThreshold(float confidenceThreshold) {
        if (nativeHandle == 0) {
            throw new IllegalStateException("Model is not loaded.");
        }
        this.recognizeConfidenceThreshold = confidenceThreshold;
        BarFinderJni.setRecognizeConfidenceThreshold(nativeHandle, confidenceThreshold);
    }

    /**
     * Enabling makes a scanner once: it turns every symbology off, then turns CODE128 on. If
     * creation fails, the flag stays false. Disabling only clears the flag and keeps the scanner,
     * so enabling again reuses it.
     */
    public void setZBarEnabled(boolean zbarEnabled) {
        if (this.zbarEnabled != zbarEnabled) {
            boolean result = false;
            if (zbarEnabled) {
                if (zbarScanner == null) {
                    ImageScanner temp = null;
                    try {
                        temp = new ImageScanner();
                        temp.setConfig(0, Config.ENABLE, 0);
                        temp.setConfig(Symbol.CODE128, Config.ENABLE, 1);
                        zbarScanner = temp;
                        result = true;
                    } catch (Exception e) {
                        if (temp != null) {
                            temp.destroy();
                        }
                        Log.w(TAG, "init ZBar failed", e);
                    }
                } else {
                    result = true;
                }
            }
            this.zbarEnabled = result;
        }
    }

    /**
     * The field changes only if the reader accepts the hints. They then apply to every later ZXing
     * decode, both cropped and full-image.
     */
    public void setZXingDecodeHints(Map<DecodeHintType, Object> hints) {
        try {
            zxingReader.setHints(hints);
            decodeHints = hints;
        } catch (Exception e) {
            Log.w(TAG, "setZXingDecodeHints failed", e);
        }
    }

    /**
     * The reader always exists, so enabling needs no setup.
     */
    public void setZXingEnabled(boolean enabled) {
        zxingEnabled = enabled;
    }

}
