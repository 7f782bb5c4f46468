/*
 * Continues a single-item submit once checkAndUpdateItem passes. It runs queryScanStatus, then
 * saves and uploads through sendSms, and finally publishes the upload result, recycles the item's
 * bitmap and, when flag is TRUE, calls syncItemAsync. Each stage observes the previous LiveData on
 * the fragment and writes FALSE into liveData as soon as a stage yields anything other than TRUE.
 * The upload result itself is written unchanged.
 */
package app.scan2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.scan.model.SignRecord;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Single item processing callback.
 * Handles the flow: query scan status -> save and sync.
 */
final class SmsSendCallback extends Lambda implements Function1 {
    private final MutableLiveData<Boolean> liveData;
    private final ExpressOrderHandler handler;
    private final Fragment fragment;
    private final SignRecord item;
    /**
     * ExpressOrderHandler passes the processItem result here, which is TRUE on that path. A null
     * flag would throw when unboxed in onSaveResult.
     */
    private final Boolean flag;

    SmsSendCallback(MutableLiveData<Boolean> liveData, ExpressOrderHandler handler, Fragment fragment, SignRecord item, Boolean flag) {
        super(1);
        this.liveData = liveData;
        this.handler = handler;
        this.fragment = fragment;
        this.item = item;
        this.flag = flag;
    }

    @Override
    public Object invoke(Object value) {
        this.onSmsConfirmed((Boolean) value);
        return Unit.INSTANCE;
    }

    private void onSmsConfirmed(Boolean confirmed) {
        // A check dialog answer other than TRUE ends the submit here.
        if (!Intrinsics.areEqual(confirmed, Boolean.TRUE)) {
            liveData.setValue(Boolean.FALSE);
        } else {
            // Query scan status
            LiveData statusLiveData = ExpressOrderHandler.queryScanStatusStatic(handler, fragment, item);
            Fragment queryFragment = fragment;

            Observer<Boolean> statusObserver = (result) -> {
                onFirstResult(liveData, handler, queryFragment, item, flag, result);
            };

            statusLiveData.observe(queryFragment, statusObserver);
        }
    }

    private static void onFirstResult(
            MutableLiveData<Boolean> liveData, ExpressOrderHandler handler,
            Fragment fragment, SignRecord item, Boolean flag, Boolean res1) {

        Intrinsics.checkNotNullParameter(liveData, "$liveData");
        Intrinsics.checkNotNullParameter(handler, "this$0");
        Intrinsics.checkNotNullParameter(fragment, "$fragment");
        Intrinsics.checkNotNullParameter(item, "$item");

        // A status or preview answer other than TRUE stops before anything is saved or uploaded.
        if (!Intrinsics.areEqual(res1, Boolean.TRUE)) {
            liveData.setValue(Boolean.FALSE);
        } else {
            // Send SMS
            LiveData smsLiveData = ExpressOrderHandler.sendSmsStatic(handler, fragment, item);
            Observer<Boolean> smsObserver = (result) -> {
                onSaveResult(liveData, handler, item, flag, fragment, result);
            };
            smsLiveData.observe(fragment, smsObserver);
        }
    }

    private static void onSaveResult(
            MutableLiveData<Boolean> liveData, ExpressOrderHandler handler,
            SignRecord item, Boolean flag, Fragment fragment, Boolean res2) {

        Intrinsics.checkNotNullParameter(liveData, "$liveData");
        Intrinsics.checkNotNullParameter(handler, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(fragment, "$fragment");

        // The upload result is published first. The bitmap is then recycled through the bitmap
        // cache and its reference cleared, whether or not the upload succeeded.
        liveData.setValue(res2);
        ExpressOrderHandler.getAppManager(handler)
                .createBitmapCache()
                .recycleBitmap(item.getBitmap());
        item.setBitmap(null);

        // The sync step runs only after the upload result has been written to liveData.
        if (flag) {
            ExpressOrderHandler.syncItemStatic(handler, fragment, item);
        }
    }
}
