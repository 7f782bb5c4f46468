/* Stand-in for the BScan reader (reader.BarcodeReader), a library no registry here serves: hands the gray frame on to ZXing (served). Called members only. */
package reader;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import java.util.EnumMap;
import java.util.Map;

public class BarcodeReader {
    private final MultiFormatReader reader = new MultiFormatReader();
    private Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private boolean tryHarder;
    private boolean autoRotate;
    private boolean tryInverted;

    public void setTryHarder(boolean tryHarder) {
        this.tryHarder = tryHarder;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setTryInverted(boolean tryInverted) {
        this.tryInverted = tryInverted;
    }

    public void setHints(Map<DecodeHintType, ?> hints) {
        this.hints = new EnumMap<>(DecodeHintType.class);
        this.hints.putAll(hints);
    }

    /** Decodes one 8-bit gray frame; raw holds ZXing's Result, or null when nothing was found. */
    public Decoded decode(byte[] gray, int width, int height) {
        Map<DecodeHintType, Object> h = new EnumMap<>(DecodeHintType.class);
        h.putAll(hints);
        if (tryHarder) {
            h.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        if (tryInverted) {
            h.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(gray, width, height, 0, 0, width, height, false);
        Result result = decode(source, h);
        if (result == null && autoRotate && source.isRotateSupported()) {
            result = decode(source.rotateCounterClockwise(), h);
        }
        return new Decoded(result);
    }

    private Result decode(com.google.zxing.LuminanceSource source, Map<DecodeHintType, Object> h) {
        synchronized (reader) {
            try {
                reader.setHints(h);
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (NotFoundException e) {
                return null;
            } finally {
                reader.reset();
            }
        }
    }

    public static final class Decoded {
        public final Object raw;

        Decoded(Object raw) {
            this.raw = raw;
        }
    }
}
