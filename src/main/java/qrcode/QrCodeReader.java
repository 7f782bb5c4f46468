/*
 * Decodes a QR code from image.a() along one of two paths chosen by the hints, then packages the
 * decoder's output as an n tagged ja.a_2.QR_CODE with optional metadata. With a PURE_BARCODE hint,
 * extractPureBits samples the bit grid directly, sizes modules with computeModuleSize and reports
 * no points. Otherwise fb.c_2's e(hints) supplies both the bits and the points. Every call on this
 * reader reuses the one decoder instance.
 */
package qrcode;

import eb.e_2;

import ja.c_2;
import ja.f_2;
import ja.i_2;
import ja.l_2;
import ja.n;
import ja.o_2;
import ja.p_2;

import java.util.List;
import java.util.Map;

import na.b_2;
import na.g_2;

public class QrCodeReader implements l_2 {
    /**
     * Shared zero-length array: it has no elements to modify, so every pure-path result can reuse
     * it.
     */
    public static final p_2[] emptyPoints = new p_2[0];
    public final e_2 decoder = new e_2();

    @Override // ja.l_2
    public final n a(c_2 image, Map<ja.e_2, ?> hints) throws f_2, i_2 {
        na.e_2 decoderResult;
        p_2[] points;
        // Only the presence of the key counts, and its value is never read. Null hints take the
        // second path.
        if (hints != null && hints.containsKey(ja.e_2.PURE_BARCODE)) {
            decoderResult = this.decoder.c(extractPureBits(image.a()), hints);
            points = emptyPoints;
        } else {
            g_2 detectorResult = new fb.c_2(image.a()).e(hints);
            decoderResult = this.decoder.c(detectorResult.a(), hints);
            points = detectorResult.b();
        }
        // Passes the points to d() only when d() is an eb.i_2, before the points are stored in the
        // result.
        if (decoderResult.d() instanceof eb.i_2) {
            ((eb.i_2) decoderResult.d()).a(points);
        }
        n result = new n(decoderResult.h(), decoderResult.e(), points, ja.a_2.QR_CODE);
        List byteSegments = decoderResult.a();
        if (byteSegments != null) {
            result.i(o_2.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.i(o_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // Sequence and parity are added together, only when i() is true. Byte segments and the
        // level are each skipped when null.
        if (decoderResult.i()) {
            result.i(o_2.STRUCTURED_APPEND_SEQUENCE, Integer.valueOf(decoderResult.g()));
            result.i(o_2.STRUCTURED_APPEND_PARITY, Integer.valueOf(decoderResult.f()));
        }
        return result;
    }

    /**
     * Builds a square bit matrix from the two corner arrays of image.j() and image.f(). It throws
     * i_2.a() when either array is null, the box is empty or the grid cannot fit. Example: corners
     * (10,10) and (40,40) with moduleSize 1.5 give round(31/1.5) = 21 modules per side and a nudge
     * of 0, and samples fall at 10 + (int)(x*1.5), so the last column samples 40.
     */
    public static b_2 extractPureBits(b_2 image) throws i_2 {
        int[] leftTopBlack = image.j();
        int[] rightBottomBlack = image.f();
        if (leftTopBlack != null && rightBottomBlack != null) {
            float moduleSize = computeModuleSize(leftTopBlack, image);
            int top = leftTopBlack[1];
            int bottom = rightBottomBlack[1];
            int left = leftTopBlack[0];
            int right = rightBottomBlack[0];
            if (left < right && top < bottom) {
                int height = bottom - top;
                // A non-square box takes the height as its side length and moves right to match;
                // if right then reaches image.n(), it throws.
                if (height != right - left) {
                    // Force a square region
                    right = left + height;
                    if (right >= image.n()) {
                        throw i_2.a();
                    }
                }
                int matrixWidth = Math.round(((right - left) + 1) / moduleSize);
                int matrixHeight = Math.round((height + 1) / moduleSize);
                if (matrixWidth > 0 && matrixHeight > 0) {
                    if (matrixHeight == matrixWidth) {
                        int nudge = (int) (moduleSize / 2.0f);
                        int sampleTop = top + nudge;
                        int sampleLeft = left + nudge;
                        // If the last sample would land past right, sampleLeft moves back by up to
                        // nudge, and a larger overshoot throws. The bottom check below does the
                        // same for rows.
                        int overshootRight = (((int) ((matrixWidth - 1) * moduleSize)) + sampleLeft) - right;
                        if (overshootRight > 0) {
                            if (overshootRight <= nudge) {
                                sampleLeft -= overshootRight;
                            } else {
                                throw i_2.a();
                            }
                        }
                        int overshootBottom = (((int) ((matrixHeight - 1) * moduleSize)) + sampleTop) - bottom;
                        if (overshootBottom > 0) {
                            if (overshootBottom <= nudge) {
                                sampleTop -= overshootBottom;
                            } else {
                                throw i_2.a();
                            }
                        }
                        b_2 bits = new b_2(matrixWidth, matrixHeight);
                        for (int y = 0; y < matrixHeight; y++) {
                            int rowOffset = ((int) (y * moduleSize)) + sampleTop;
                            for (int x = 0; x < matrixWidth; x++) {
                                if (image.e(((int) (x * moduleSize)) + sampleLeft, rowOffset)) {
                                    bits.p(x, y);
                                }
                            }
                        }
                        return bits;
                    }
                    throw i_2.a();
                }
                throw i_2.a();
            }
            throw i_2.a();
        }
        throw i_2.a();
    }

    /**
     * Walks diagonally from the first corner, expecting image.e to be true at first and counting
     * each change of value. The fifth change ends the walk, and the distance covered divided by 7
     * is the module size. Reaching the right or bottom edge first throws. Example: a fifth change
     * 21 pixels from the start gives 3.0.
     */
    public static float computeModuleSize(int[] leftTopBlack, b_2 image) throws i_2 {
        int height = image.h();
        int width = image.n();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        boolean inBlack = true;
        int transitions = 0;
        while (x < width && y < height) {
            if (inBlack != image.e(x, y)) {
                transitions++;
                if (transitions == 5) {
                    break;
                }
                inBlack = !inBlack;
            }
            x++;
            y++;
        }
        if (x != width && y != height) {
            return (x - leftTopBlack[0]) / 7.0f;
        }
        throw i_2.a();
    }
}
