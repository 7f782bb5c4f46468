/*
 * Combines two barcode decoders behind one Decoder and tries them in insertion order, ML Kit
 * first, returning the first decoded result. Each failure is reported and skipped, and EMPTY is
 * returned when none succeeds. Decoding and release lock the same map, and after release decode
 * finds nothing to try.
 */
package prirobex;

import android.content.Context;

import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.decoder.DecoderInfo;
import com.ixvoro.android.zview.decoder.barfinder.BarFinderDecoder;
import com.ixvoro.android.zview.decoder.mlkitbarcode.MLKitBarcodeDecoder;
import com.gp.android.prirobex.core.AppManager;

import java.util.LinkedHashMap;
import java.util.Map;


import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class PrirobexDecoder implements Decoder {

    public final String name;
    public final DecoderInfo decoderInfo;
    /**
     * A LinkedHashMap keeps put order, which fixes the order decoders are tried in.
     */
    public final LinkedHashMap<String, Decoder> decoders;

    public PrirobexDecoder(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.name = "共配Decoder";
        this.decoderInfo = new DecoderInfo("PrirobexDecoder", "1");
        decoders = new LinkedHashMap<String, Decoder>();
        decoders.put(name + "_MLKitBarcodeDecoder", MLKitBarcodeDecoder.create());
        decoders.put(name + "_BarFinderDecoder", BarFinderDecoder.createDefault(context));
    }

    @Override
    public String getId() {
        String id = decoderInfo.getId();
        Intrinsics.checkNotNullExpressionValue(id, "decoderInfo.id");
        return id;
    }

    @Override
    public Object getParam(String key) {
        // the Decoder interface's default: no parameters
        return null;
    }

    /**
     * Rejects every parameter, since none is supported.
     */
    @Override
    public boolean setParam(String key, Object value) {
        return false;
    }

    @Override
    public DecodeResult decode(ImageData imageData) {
        Intrinsics.checkNotNullParameter(imageData, "imageData");
        // Locks the same map as release, so it cannot be cleared while this loop iterates it.
        synchronized (decoders) {
            // Records one event per call, whether or not anything decodes.
            AppManager.Companion.getInstance().trackEvent(name + "_" + decoderInfo.getVersion());
            for (Map.Entry<String, Decoder> it : decoders.entrySet()) {
                try {
                    DecodeResult result = it.getValue().decode(imageData);
                    // A null or undecoded result falls through to the next decoder.
                    if (result != null && result.isDecoded()) {
                        AppManager.Companion.getInstance().trackEvent(it.getKey());
                        return result;
                    }
                } catch (Throwable e) {
                    AppManager.Companion.getInstance().reportError(name + "_" + it.getValue().getId(), e);
                }
            }
            // Reached when every decoder fails or the map is empty, as after release.
            DecodeResult result = DecodeResult.EMPTY;
            Intrinsics.checkNotNullExpressionValue(result, "EMPTY");
            return result;
        }
    }

    @Override
    public void release() {
        synchronized (decoders) {
            for (Map.Entry<String, Decoder> it : decoders.entrySet()) {
                it.getValue().release();
            }
            // Clearing drops the released decoders, so a later decode skips the loop and returns
            // EMPTY.
            decoders.clear();
            Unit unit = Unit.INSTANCE;
        }
    }
}
