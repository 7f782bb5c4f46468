/*
 * A Kotlin one-argument function that sendBatchSms hands to uploadList. It writes the Boolean it
 * receives into that call's LiveData.
 */
package app.scan2;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Batch confirmation callback for batch operations.
 */
final class BatchSendCallback extends Lambda implements Function1 {

    private final MutableLiveData<Boolean> liveData;

    BatchSendCallback(MutableLiveData<Boolean> liveData) {
        super(1);
        this.liveData = liveData;
    }

    @Override
    public Object invoke(Object value) {
        // Because of the cast and the unboxing to boolean, a null argument throws
        // NullPointerException and sets no value.
        this.setResult((Boolean) value);
        return Unit.INSTANCE;
    }

    private void setResult(boolean result) {
        this.liveData.setValue(result);
    }
}
