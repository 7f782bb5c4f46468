/*
 * Settles the outcome of an intercept-log upload started by uploadLogs and passes it to the
 * caller's block. Success is judged from the first entry of the returned list only, and a success
 * invokes block with true. Otherwise a non-cancelable dialog plays an alert and offers three
 * choices. Retry calls uploadLogs again with the same logs and block, close stops with false, and
 * ignore continues with true despite the failure. So true reaching block means the server reported
 * success or the user chose to go on without the logs.
 */
package app.scan2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ext.AppExtKt;

import app.scan.model.UploadResult;

import intercept.InterceptLog;

import java.util.Collection;
import java.util.List;

import app.http.ApiResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class UploadCallback extends Lambda implements Function1 {
    public final SubmitDialogs $uiHelper;
    public final SoundPlayer $soundPlayer;
    public final Fragment $fragment;
    public final ScanResultHandler this$0;
    public final List<InterceptLog> $logs;
    public final Function1<Boolean, Unit> $block;

    public UploadCallback(SubmitDialogs submitDialogs, SoundPlayer soundPlayer, Fragment fragment, ScanResultHandler scanResultHandler, List<InterceptLog> list, Function1<? super Boolean, Unit> function1) {
        super(1);
        this.$uiHelper = submitDialogs;
        this.$soundPlayer = soundPlayer;
        this.$fragment = fragment;
        this.this$0 = scanResultHandler;
        this.$logs = list;
        this.$block = (Function1<Boolean, Unit>) function1;
    }

    @Override
    public Object invoke(Object obj) {
        onUploadResult((ApiResponse) obj);
        return Unit.INSTANCE;
    }

    public final void onUploadResult(ApiResponse<List<UploadResult>> apiResponse) {
        this.$uiHelper.refreshData();
        Collection data = apiResponse.getData();
        // A null or empty result list is treated as a failure with no server message.
        if (data != null && !data.isEmpty()) {
            // Later entries are not examined; e.g. results [success, failure] count as success.
            UploadResult uploadResult = (UploadResult) apiResponse.getData().get(0);
            if (uploadResult.isSuccess()) {
                this.$block.invoke(true);
                return;
            }
            this.$uiHelper.refreshData();
            this.$soundPlayer.playAlert();
            AlertDialog.Builder newFragmentDialogBuilder = this.$uiHelper.newFragmentDialogBuilder(this.$fragment);
            newFragmentDialogBuilder.setCancelable(false);
            // A null error message is turned into a string by toNonNullString before it is shown
            // between the fixed prefix and the retry question.
            StringBuilder append = new StringBuilder().append("上传拦截件信息失败:").append(AppExtKt.toNonNullString(uploadResult.getErrorMessage())).append("，是否重试？");
            newFragmentDialogBuilder.setMessage(append.toString());
            // Retry goes through uploadLogs again, so a new progress message and a new
            // UploadCallback handle the next attempt.
            newFragmentDialogBuilder.setPositiveButton("重试", (dialog, which) -> {
                onRetryUploadFromDialog(this.this$0, this.$fragment, this.$logs, this.$block, dialog, which);
            });
            newFragmentDialogBuilder.setNegativeButton("关闭", (dialog, which) -> {
                onCloseUploadDialog(this.$block, dialog, which);
            });
            newFragmentDialogBuilder.setNeutralButton("忽略", (dialog, which) -> {
                onIgnoreUploadDialog(this.$block, dialog, which);
            });
            newFragmentDialogBuilder.show();
            return;
        }
        // Generic failure dialog, offering the same three choices without a server message.
        this.$uiHelper.refreshData();
        this.$soundPlayer.playAlert();
        AlertDialog.Builder newFragmentDialogBuilder2 = this.$uiHelper.newFragmentDialogBuilder(this.$fragment);
        newFragmentDialogBuilder2.setCancelable(false);
        newFragmentDialogBuilder2.setMessage("上传拦截件信息失败，是否重试？");
        newFragmentDialogBuilder2.setPositiveButton("重试", (dialog, which) -> {
            onRetryUpload(this.this$0, this.$fragment, this.$logs, this.$block, dialog, which);
        });
        newFragmentDialogBuilder2.setNegativeButton("关闭", (dialog, which) -> {
            onCloseUpload(this.$block, dialog, which);
        });
        newFragmentDialogBuilder2.setNeutralButton("忽略", (dialog, which) -> {
            onIgnoreUpload(this.$block, dialog, which);
        });
        newFragmentDialogBuilder2.show();
    }

    /**
     * Reaches uploadLogs through the static bridge, keeping the same logs and block.
     */
    public static final void onRetryUpload(ScanResultHandler scanResultHandler, Fragment fragment, List list, Function1 function1, DialogInterface dialogInterface, int i) {
        ScanResultHandler.uploadInterceptLogs(scanResultHandler, fragment, list, function1);
    }

    public static final void onCloseUpload(Function1 function1, DialogInterface dialogInterface, int i) {
        function1.invoke(false);
    }

    /**
     * Ignoring lets the scan continue even though the logs were not uploaded.
     */
    public static final void onIgnoreUpload(Function1 function1, DialogInterface dialogInterface, int i) {
        function1.invoke(true);
    }

    public static final void onRetryUploadFromDialog(ScanResultHandler scanResultHandler, Fragment fragment, List list, Function1 function1, DialogInterface dialogInterface, int i) {
        ScanResultHandler.uploadInterceptLogs(scanResultHandler, fragment, list, function1);
    }

    /**
     * Close and ignore here match onCloseUpload and onIgnoreUpload for the dialog that shows a
     * server message.
     */
    public static final void onCloseUploadDialog(Function1 function1, DialogInterface dialogInterface, int i) {
        function1.invoke(false);
    }

    public static final void onIgnoreUploadDialog(Function1 function1, DialogInterface dialogInterface, int i) {
        function1.invoke(true);
    }
}
