/*
 * A Kotlin one-argument function that sendSms hands to saveAndUpload. The Boolean it receives
 * becomes that call's LiveData value.
 */
package app.scan2;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Single confirmation callback for single item operations.
 */
final class SingleSendCallback extends Lambda implements Function1 {

    private final MutableLiveData<Boolean> liveData;

    SingleSendCallback(MutableLiveData<Boolean> liveData) {
        super(1);
        this.liveData = liveData;
    }

    @Override
    public Object invoke(Object value) {
        this.setResult((Boolean) value);
        return Unit.INSTANCE;
    }

    private void setResult(boolean result) {
        // setValue is LiveData's main-thread setter, so this callback has to be invoked on the
        // main thread.
        this.liveData.setValue(result);
    }
}
