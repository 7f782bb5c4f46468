/*
 * Hands the Boolean that uploadList reports for a batch send to the wrapped liveData by calling
 * its n method.
 */
package app.scan2;

import androidx.lifecycle.o_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Forwards the batch send result to the live data.
 */
public final class ScanResultCallback extends Lambda implements Function1 {
    public final o_2<Boolean> liveData;

    public ScanResultCallback(o_2<Boolean> liveData) {
        super(1);
        this.liveData = liveData;
    }

    @Override
    public Object invoke(Object result) {
        // The argument must be a non-null Boolean, because onBoolean takes a primitive boolean.
        onBoolean((Boolean) result);
        return Unit.INSTANCE;
    }

    public void onBoolean(boolean result) {
        liveData.n(result);
    }
}
