/*
 * Takes the Boolean outcome of the sms sending check and carries a dispatch scan through the rest
 * of the flow, reporting one final Boolean on the shared liveData. A non-TRUE outcome ends the
 * flow with FALSE. Otherwise the result of startScan is observed on the fragment, and only a TRUE
 * scan goes on to saveAndUpload, whose answer becomes the liveData value.
 */
package app.scan2;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.scan.model.DispatchScan;

/**
 * Continues the scan flow once the sms sending check has finished.
 */
public final class ScanCheckInnerCallback extends Lambda implements Function1 {
    public final MutableLiveData<Boolean> liveData;
    public final ScanHelper helper;
    public final Fragment fragment;
    public final DispatchScan item;

    public ScanCheckInnerCallback(MutableLiveData<Boolean> liveData, ScanHelper helper, Fragment fragment, DispatchScan item) {
        // Arity 1 tells the Kotlin Lambda base that invoke takes one argument.
        super(1);
        this.liveData = liveData;
        this.helper = helper;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public Object invoke(Object result) {
        onSendResult((Boolean) result);
        return Unit.INSTANCE;
    }

    // starts the scan, confirms the save and then checks the item
    public void onSendResult(Boolean isSend) {
        // Objects.equals treats null like FALSE, so a missing result also ends the flow.
        if (!Objects.equals(isSend, TRUE)) {
            liveData.setValue(FALSE);
            return;
        }
        LiveData<Boolean> scanLiveData = ScanHelper.delegateStartScan(helper, fragment, item);
        scanLiveData.observe(fragment, (Boolean scan) -> {
            if (!Objects.equals(scan, TRUE)) {
                liveData.setValue(FALSE);
            } else {
                ScanHelper.getAppManager(helper).createDataManager().saveAndUpload(fragment, item, saved -> {
                    boolean isSaved = (Boolean) saved;
                    liveData.setValue(isSaved);
                    // The item check starts only after a successful save, and its returned
                    // LiveData is not observed, so liveData already holds the save result.
                    if (isSaved) {
                        // sync item, it's async
                        ScanHelper.delegateCheckItemAsync(helper, fragment, item);
                    }
                    return Unit.INSTANCE;
                });
            }
        });
    }
}
