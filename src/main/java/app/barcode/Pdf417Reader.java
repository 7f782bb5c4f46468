/*
 * Finds PDF417 symbols in a binary image and turns each one into a Result. decode calls decodeAll
 * with multiple set to false and keeps only the first result. decodeAll runs Detector.detect once,
 * then for every point set it reports calls PDF417ScanningDecoder.decode with four of those points
 * and codeword width bounds from minCodewordWidth and maxCodewordWidth. Each Result carries the
 * text, raw bytes, the points, the error correction level and any Pdf417Metadata.
 */
package app.barcode;

import common.DecoderResult;

import decoder.PDF417ScanningDecoder;

import detector.Detector;
import detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zxing.BarcodeFormat;
import zxing.BinaryBitmap;
import zxing.ChecksumException;
import zxing.DecodeHintType;
import zxing.FormatException;
import zxing.NotFoundException;
import zxing.Reader;
import zxing.Result;
import zxing.ResultMetadataType;
import zxing.ResultPoint;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 *
 * Pdf417条形码解析
 */
public final class Pdf417Reader implements Reader {

    /**
     * Locates and decodes a PDF417 code in an image.
     *
     * @return the first result decoded from the image
     * @throws NotFoundException if no PDF417 code is found
     */
    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws ChecksumException, FormatException, NotFoundException {
        // An empty array, or a null first entry, is reported as NotFoundException.
        Result[] result = decodeAll(image, hints, false);
        if (result == null || result.length == 0 || result[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return result[0];
    }

    /**
     * Passed to toArray, so a run that collects nothing returns this shared array itself.
     */
    public static final Result[] EMPTY_RESULTS = new Result[0];

    public static Result[] decodeAll(BinaryBitmap image,
                                     Map<DecodeHintType, ?> hints,
                                     boolean multiple) throws ChecksumException, FormatException, NotFoundException {
        List<Result> results = new ArrayList<>();

        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        // If the decoder throws for any point set, the loop ends and results already collected are
        // dropped.
        for (ResultPoint[] points : detectorResult.getPoints()) {
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(
                    detectorResult.getBits(), points[4], points[5],
                    points[6], points[7], minCodewordWidth(points),
                    maxCodewordWidth(points));
            Result result = new Result(
                    decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            // The cast requires getOther to hold a Pdf417Metadata or null.
            Pdf417Metadata pdf417Metadata = (Pdf417Metadata) decoderResult.getOther();
            if (pdf417Metadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417Metadata);
            }
            results.add(result);
        }
        return results.toArray(EMPTY_RESULTS);
    }

    public static int maxCodewordWidth(ResultPoint[] points) {
        // Takes the widest of four horizontal spans. The spans 6 to 2 and 7 to 3 are scaled by
        // 17/18 with integer division, e.g. 36 * 17 / 18 = 34. A missing point gives a span of 0,
        // which loses to any measured span.
        return Math.max(
                Math.max(pointDistance(points[0], points[4]), pointDistance(points[6], points[2]) * 17 / 18),
                Math.max(pointDistance(points[1], points[5]), pointDistance(points[7], points[3]) * 17 / 18));
    }

    public static int pointDistance(ResultPoint a, ResultPoint b) {
        return (a == null || b == null) ? 0 : (int) Math.abs(a.getX() - b.getX());
    }

    public static int minCodewordWidth(ResultPoint[] points) {
        return Math.min(
                Math.min(pointDistanceOrMax(points[0], points[4]), pointDistanceOrMax(points[6], points[2]) * 17 / 18),
                Math.min(pointDistanceOrMax(points[1], points[5]), pointDistanceOrMax(points[7], points[3]) * 17 / 18));
    }

    /**
     * Returns Integer.MAX_VALUE instead of 0 for a null point, so an unscaled missing span never
     * becomes the minimum.
     */
    public static int pointDistanceOrMax(ResultPoint a, ResultPoint b) {
        return (a == null || b == null) ? Integer.MAX_VALUE : (int) Math.abs(a.getX() - b.getX());
    }

}
