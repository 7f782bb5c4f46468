/*
 * A click listener that holds the dialog, record, fragment, callback and LiveData given at
 * construction. On each click it forwards them, together with the clicked view, to
 * SubmitDialogs.onUploadClick. All fields are final, so every click uses the same values.
 */
package app.scan2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import app.scan.model.BaseScanRecord;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    /**
     * Passed through unchanged; what it does is decided by SubmitDialogs.onUploadClick.
     */
    public final boolean closeAfter;
    public final BaseScanRecord item;
    public final Fragment fragment;
    public final Function0 callback;
    public final MutableLiveData liveData;

    public ActionClickListener(AlertDialog dialog, boolean closeAfter, BaseScanRecord item, Fragment fragment, Function0 callback, MutableLiveData liveData) {
        this.dialog = dialog;
        this.closeAfter = closeAfter;
        this.item = item;
        this.fragment = fragment;
        this.callback = callback;
        this.liveData = liveData;
    }

    @Override
    public final void onClick(View view) {
        SubmitDialogs.onUploadClick(dialog, closeAfter, item, fragment, callback, liveData, view);
    }
}
