/*
 * Finds phone numbers in an OpenCV image in two native stages: a detector that returns boxes on a
 * downscaled copy, and a recognizer that reads text from crops of the full-size image. decode
 * scales the image so its longer side is 320, maps the boxes back to full size, crops each of up
 * to maxResults boxes enlarged by 1.2, and accepts the text only when it matches phoneRegex. When
 * a crop fails, fourierAngles estimates the text's rotation from the crop's frequency spectrum,
 * and the crop is retried at each candidate angle. The two handles are shared state: decode
 * requires both to be nonzero, and release frees each one and zeroes it.
 */
package com.ixvoro.android.yolotel;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.OpenCVUtils;
import com.ixvoro.android.zview.core.ZLog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class Yolotel {

    public long detectorHandle;
    public long recognizerHandle;
    /**
     * Matches exactly eleven characters: "1" and a digit, then seven characters that are digits or
     * '*', then two digits; for example "138****5678" matches.
     */
    public String phoneRegex = "^(1\\d)(\\d|\\*){7}(\\d{2})$";
    /**
     * Caps how many detector boxes are recognized; boxes beyond the cap are left out of the result
     * entirely.
     */
    public int maxResults = 2;
    public boolean locationEnabled = true;
    public boolean displayLocationEnabled = true;

    public Yolotel(long detectorHandle, long recognizerHandle) {
        this.detectorHandle = detectorHandle;
        this.recognizerHandle = recognizerHandle;
    }

    /**
     * The handles are not checked here; if a native init returns 0, the first decode throws
     * IllegalStateException.
     */
    public static Yolotel createDefault(Context context) {
        long detectorHandle = YolotelJni.initDetector(
                context.getAssets(),
                "yolotel_xs_v2.param",
                "yolotel_xs_v2.bin",
                4);
        long recognizerHandle = YolotelJni.initRecognizer(
                context.getAssets(),
                30,
                "yolotel_rm3v1.bin");
        return new Yolotel(detectorHandle, recognizerHandle);
    }

    public YolotelResult decode(Mat mat) {
        ZLog.i("YolotelDecoder", "start decode");
        try {
            if (detectorHandle == 0 || recognizerHandle == 0) {
                // The throw sits inside try, so the finishing log in finally still runs.
                throw new IllegalStateException("Yolotel is not initiaized.");
            }
            long beforeDecoding = System.nanoTime();
            ZLog.i("YolotelDecoder", "preprocess data");
            long preprocessTs = System.currentTimeMillis();
            float scale, preW, preH;
            Mat matResized;
            // Scales the longer side to 320 and truncates the other side; for example, 1280×720
            // gives scale 0.25 and 320×180, and 720×1280 gives 180×320. Images smaller than 320
            // are scaled up.
            if (mat.width() > mat.height()) {
                preW = 320;
                scale = preW / mat.width();
                preH = (int) (mat.height() * scale);
            } else {
                preH = 320;
                scale = preH / mat.height();
                preW = (int) (mat.width() * scale);
            }
            matResized = OpenCVUtils.resizeMat(mat, (int) preW, (int) preH);
            // The buffer holds every pixel byte row by row; the detector is told only the width
            // and height, so the channel layout comes from the input Mat.
            byte[] rgb = new byte[matResized.rows() * matResized.cols() * matResized.channels()];
            matResized.get(0, 0, rgb);
            preprocessTs = System.currentTimeMillis() - preprocessTs;
            // Only the byte copy is needed from here on, so the resized Mat is freed at once.
            matResized.release();
            ZLog.v("YolotelDecoder", String.format(Locale.ENGLISH, "preprocess cost: %dms", preprocessTs));
            ZLog.i("YolotelDecoder", "start detect");
            long detectTs = System.nanoTime();
            // Detection threshold 0.2 and non-maximum-suppression threshold 0.5, by the parameter
            // names in YolotelJni.
            YolotelBox[] boxes = YolotelJni.detectRgbBytes(detectorHandle, rgb, (int) preW, (int) preH, 0.2f, 0.5);
            ZLog.d("YolotelDecoder", String.format(Locale.ENGLISH, "model cost: %.1fms", (System.nanoTime() - detectTs) / 1000000f));
            if (boxes == null || boxes.length == 0) {
                // With no boxes, the result has decoded false and an empty box list.
                return new YolotelResult();
            }
            // Maps detector coordinates back to the full image; with scale 0.25, x0 = 40 becomes
            // 160.
            for (YolotelBox b : boxes) {
                b.x0 /= scale;
                b.x1 /= scale;
                b.y0 /= scale;
                b.y1 /= scale;
            }
            int boundW = mat.width();
            int boundH = mat.height();
            int finishCount = 0;
            YolotelBox decodedBox = null;
            ArrayList<YolotelBox> blurredList = new ArrayList<>();
            for (int i = 0; i < boxes.length; i++) {
                YolotelBox b = boxes[i];
                // finishCount grows for every box whether it decodes or not, so it is a plain cap;
                // with maxResults 0, no box is recognized and the result is empty.
                if (finishCount >= maxResults) break;
                finishCount++;
                float w = Math.abs(b.x1 - b.x0);
                float h = Math.abs(b.y1 - b.y0);
                float cx = (b.x0 + b.x1) / 2f;
                float cy = (b.y0 + b.y1) / 2f;
                // Degree 0 and the image size as bounds; scaling by 1.2 turns a 100×30 box into
                // 120×36 around the same center.
                Location location = new Location(cx, cy, w, h, 0, boundW, boundH);
                location = Location.scaleSize(location, 1.2f, 1.2f);
                ZLog.i("YolotelDecoder", "start recognize " + i);
                Mat cmat = OpenCVUtils.cropMat(mat, location);
                String code = YolotelJni.recognizeMat(recognizerHandle, cmat.nativeObj);
                boolean decoded;
                // String.matches must match the whole text, so a read with extra characters fails
                // and falls through to the rotated retries.
                if (!TextUtils.isEmpty(code) && code.matches(phoneRegex)) {
                    decoded = true;
                    ZLog.d("YolotelDecoder", "direct recognized");
                } else {
                    // Retry recognition with each candidate rotation estimated from the spectrum
                    float[] degreeList = fourierAngles(mat, location);
                    float baseW = location.getSize().getWidth();
                    float baseH = location.getSize().getHeight();
                    decoded = false;
                    for (float degree : degreeList) {
                        location.setDegree(degree);
                        double radian = Math.toRadians(degree);
                        float cosR = (float) Math.cos(radian);
                        // Near ±90 degrees the cosine tends to 0 and the width would blow up, so
                        // when |cos| is below 0.1 it is treated as 1; at 60 degrees, cos is 0.5
                        // and the width doubles.
                        cosR = Math.abs(cosR) < 0.1 ? 1f : Math.abs(cosR);
                        // The width and height are computed from the values before the loop,
                        // because the same location is reused for each candidate.
                        location.getSize().setWidth(baseW / cosR);
                        // The height is divided by 3·(1−|cos|)+2: by 2 at 0 degrees, 3.5 at 60
                        // degrees and 5 at 90 degrees.
                        double sr = 1 - Math.abs(Math.cos(radian));
                        double scaleH = 3 * sr + 2;
                        location.getSize().setHeight((float) (baseH / scaleH));
                        cmat = OpenCVUtils.cropMat(mat, location);
                        code = YolotelJni.recognizeMat(recognizerHandle, cmat.nativeObj);
                        if (!TextUtils.isEmpty(code) && code.matches(phoneRegex)) {
                            decoded = true;
                            ZLog.d("YolotelDecoder", "fourier recognized");
                            break;
                        }
                    }
                }
                // The text of the last attempt is stored even when it failed, so undecoded boxes
                // carry their unmatched read, which may be empty or null.
                b.code = code;
                // Only the first decoded box is kept as decodedBox; any later box that also
                // decoded joins blurredList.
                if (decoded && decodedBox == null) {
                    decodedBox = b;
                } else {
                    blurredList.add(b);
                }
            }

            YolotelResult yresult = new YolotelResult();
            // The decoded box goes first in the list, followed by the others in detector order.
            if (decodedBox != null) {
                yresult.decoded = true;
                yresult.boxes.add(decodedBox);
            }
            for (YolotelBox b : blurredList) {
                yresult.boxes.add(b);
            }
            float totalCost = (System.nanoTime() - beforeDecoding) / 1000000f;
            ZLog.d("YolotelDecoder", String.format(Locale.ENGLISH, "total cost: %.1fms", totalCost));
            return yresult;
        } finally {
            ZLog.i("YolotelDecoder", "finish decode");
        }
    }

    /**
     * Estimates the text's rotation: crops a square around the box center with the longer box
     * side, converts it to gray, shrinks it to 48×48 if larger, blurs it, and sums the absolute
     * Sobel gradients. It then takes the log-magnitude spectrum, centers it, thresholds it and
     * finds a Hough line. The mat must have three channels for the RGB-to-gray conversion.
     */
    public final float[] fourierAngles(Mat mat, Location location) {
        long ct = System.currentTimeMillis();
        float w = location.getSize().getWidth();
        float h = location.getSize().getHeight();
        float rectSize = Math.max(w, h);
        Mat forierMatSrc = OpenCVUtils.cropMat(mat, new Location(location.getCenter().getX(), location.getCenter().getY(), rectSize, rectSize, location.getBound().getWidth(), location.getBound().getHeight()));
        float degree1 = location.getDegree();

        Mat dst = new Mat();
        int detectSize = 48;
        int blurDegree = 3;

        Imgproc.cvtColor(forierMatSrc, dst, Imgproc.COLOR_RGB2GRAY);
        if (rectSize > detectSize) {
            Imgproc.resize(dst, dst, new Size(detectSize, detectSize));
        }
        Imgproc.GaussianBlur(dst, dst, new Size(blurDegree, blurDegree), 0);
        Mat grad_x = new Mat(), grad_y = new Mat();
        // The gradients are kept as signed 16-bit values so negative slopes survive;
        // convertScaleAbs then takes absolute values into 8 bits, and the 8-bit sum saturates at
        // 255.
        Imgproc.Sobel(dst, grad_x, CvType.CV_16S, 1, 0, 3, 1, 0, Core.BORDER_DEFAULT);
        Imgproc.Sobel(dst, grad_y, CvType.CV_16S, 0, 1, 3, 1, 0, Core.BORDER_DEFAULT);
        Core.convertScaleAbs(grad_x, grad_x);
        Core.convertScaleAbs(grad_y, grad_y);
        Core.add(grad_x, grad_y, dst);
        grad_x.release();
        grad_y.release();

        // The padding is computed from the row count only and added to both the bottom and the
        // right; for example, 49 rows give an optimal size of 50, so one row and one column of
        // zeros are added.
        int m = Core.getOptimalDFTSize(dst.rows());
        if (dst.rows() != m) {
            Mat padded = new Mat();
            int b = m - dst.rows();
            Core.copyMakeBorder(dst, padded, 0, b, 0, b, Core.BORDER_CONSTANT, Scalar.all(0));
            dst.release();
            dst = padded;
        }

        ArrayList<Mat> planes = new ArrayList<>();
        dst.convertTo(dst, CvType.CV_32F);
        planes.add(dst);
        // A zero imaginary plane makes the input complex, so dft writes real and imaginary parts
        // that magnitude can combine.
        planes.add(Mat.zeros(dst.size(), CvType.CV_32F));
        Mat complex = new Mat();
        Core.merge(planes, complex);
        Core.dft(complex, complex);
        Core.split(complex, planes);
        Core.magnitude(planes.get(0), planes.get(1), planes.get(0));
        Mat magnitude = planes.get(0);
        // log(1+|F|) compresses the spectrum's range, and the +1 keeps zero magnitudes at log 1 =
        // 0.
        Core.add(magnitude, Scalar.all(1), magnitude);
        Core.log(magnitude, magnitude);
        dst.release();
        complex.release();
        // & -2 clears the lowest bit, so both sides become even (for example, 49 becomes 48) and
        // the four quadrants have equal size.
        magnitude = magnitude.submat(new Rect(0, 0, magnitude.cols() & -2, magnitude.rows() & -2));
        // Swap quadrants so the zero frequency sits in the center
        int cx = magnitude.cols() >> 1;
        int cy = magnitude.rows() >> 1;
        Mat q0 = magnitude.submat(new Rect(0, 0, cx, cy));
        Mat q1 = magnitude.submat(new Rect(cx, 0, cx, cy));
        Mat q2 = magnitude.submat(new Rect(0, cy, cx, cy));
        Mat q3 = magnitude.submat(new Rect(cx, cy, cx, cy));
        // The quadrants are views into magnitude, so q0 is swapped with q3 and q1 with q2 through
        // tmp; copying directly would overwrite one quadrant before it was read.
        Mat tmp = new Mat();
        q0.copyTo(tmp);
        q3.copyTo(q0);
        tmp.copyTo(q3);
        q1.copyTo(tmp);
        q2.copyTo(q1);
        tmp.copyTo(q2);
        // Normalizing to 0..1 and scaling by 255 into 8 bits lets the fixed threshold of 150 keep
        // only the brightest spectrum points.
        Core.normalize(magnitude, magnitude, 0, 1, Core.NORM_MINMAX);
        Mat joinedArray = new Mat();
        magnitude.convertTo(joinedArray, CvType.CV_8UC1, 255);
        Imgproc.threshold(joinedArray, joinedArray, 150, 255, Imgproc.THRESH_BINARY);
        magnitude.release();

        Mat resMat = new Mat();
        // rho step 1 pixel, theta step 1 degree, vote threshold 0; each entry holds rho and theta,
        // and only the first is used below.
        Imgproc.HoughLines(joinedArray, resMat, 1, Math.PI / 180, 0, 0);
        float resDegree;
        if (resMat.cols() > 0) {
            double[] tmpArray = resMat.get(0, 0);
            // Hough theta is in radians in [0, π), so degree2 is in [0, 180); degree2Add90 is the
            // perpendicular direction.
            float degree2 = (float) (tmpArray[1] * 180.0 / Math.PI);
            float degree2Add90 = (degree2 + 90) % 180;

            // fastAtan2(h, w) is the angle of the box diagonal in degrees, plus the box's current
            // degree; dd2 mirrors it. A 120×36 box at degree 0 gives dd1 ≈ 16.7 and dd2 ≈ 163.3.
            float dd1 = Core.fastAtan2(h, w) + degree1;
            float dd2 = 180 - dd1;

            // Pick the spectrum angle closest to either diagonal of the box
            float diff;
            float resDiff;
            // Keeps whichever of degree2 and degree2Add90 lies nearest to dd1 or dd2; with degree2
            // = 20, the differences are 3.3, 143.3, 93.3 and 53.3, so the result is 20. If the
            // first difference reaches 180, the search starts from 0 with a difference of 180.
            if ((diff = Math.abs(degree2 - dd1)) < 180) {
                resDiff = diff;
                resDegree = degree2;
            } else {
                resDiff = 180;
                resDegree = 0;
            }
            if ((diff = Math.abs(degree2 - dd2)) < resDiff) {
                resDiff = diff;
                resDegree = degree2;
            }
            if ((diff = Math.abs(degree2Add90 - dd1)) < resDiff) {
                resDiff = diff;
                resDegree = degree2Add90;
            }
            if (Math.abs(degree2Add90 - dd2) < resDiff) {
                resDegree = degree2Add90;
            }
            ZLog.i("YolotelDecoder", String.format("degree=%.1f, fd1=%.1f,  fd2=%.1f, dd1=%.1f, dd2=%.1f", resDegree, degree2, degree2Add90, dd1, dd2));
            // Maps angles above 90 to negative values, so 170 becomes -10.
            if (resDegree > 90) {
                resDegree -= 180;
            }
        } else {
            resDegree = 0;
        }
        joinedArray.release();
        resMat.release();
        float[] degrees;
        // Magnitudes between 40 and 50 degrees are ambiguous, so the perpendicular angle is tried
        // too: 44 gives {44, 134} and -44 gives {-44, 46}.
        if ((Math.abs(Math.abs(resDegree) - 45) < 5)) {
            degrees = new float[]{resDegree, (resDegree + 90) % 180};
        } else {
            degrees = new float[]{resDegree};
        }
        ct = System.currentTimeMillis() - ct;
        ZLog.i("YolotelDecoder", String.format(Locale.ENGLISH, "fourier total cost: %dms", ct));
        return degrees;
    }

    public String getPhoneRegex() {
        return phoneRegex;
    }

    public boolean isDisplayLocationEnabled() {
        return displayLocationEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    /**
     * Each handle is freed at most once and then zeroed, so repeated calls are harmless and a
     * later decode throws IllegalStateException.
     */
    public void release() {
        if (detectorHandle != 0) {
            ZLog.i("YolotelDecoder", "release detector");
            YolotelJni.releaseDetector(detectorHandle);
            detectorHandle = 0;
        }
        if (recognizerHandle != 0) {
            ZLog.i("YolotelDecoder", "release recognizer");
            YolotelJni.releaseRecognizer(recognizerHandle);
            recognizerHandle = 0;
        }
    }

    public void setDisplayLocationEnabled(boolean locationEnabled) {
        this.displayLocationEnabled = locationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setPhoneRegex(String phoneRegex) {
        // Compiling first makes an invalid pattern throw PatternSyntaxException before the field
        // changes; the compiled Pattern is discarded, and decode matches against the string.
        Pattern.compile(phoneRegex);
        this.phoneRegex = phoneRegex;
    }

}
