/*
 * Interprets the bill-check response that queryRecordStatus requests and routes the scan to one
 * outcome of the caller's block. A failed response shows either an acknowledge-only dialog for
 * four specific codes or a retry/close dialog, and closing either one ends with null. A successful
 * response with no detail lets the scan proceed with true, and a signed bill stops it with false.
 * Otherwise the detail is stored on the record, the record's brand is settled from the returned
 * brand list, and processScanResult takes over. Retry and brand choice re-enter ScanResultHandler,
 * so the same block travels along.
 */
package app.scan2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ext.AppSettings;

import app.scan.model.BaseScanRecord;

import app.waybill.WaybillDetail;

import courier.CourierCompany;

import app.http.ApiResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class QueryCallback extends Lambda implements Function1 {
    public final Function1<Boolean, Unit> $block;
    public final Fragment $fragment;
    public final BaseScanRecord<?> $scanData;
    public final SoundPlayer $soundPlayer;
    public final SubmitDialogs $uiHelper;
    public final ScanResultHandler this$0;

    public QueryCallback(SubmitDialogs submitDialogs, ScanResultHandler scanResultHandler, Fragment fragment, BaseScanRecord<?> baseScanRecord, Function1<? super Boolean, Unit> function1, SoundPlayer soundPlayer) {
        super(1);
        this.$uiHelper = submitDialogs;
        this.this$0 = scanResultHandler;
        this.$fragment = fragment;
        this.$scanData = baseScanRecord;
        this.$block = (Function1<Boolean, Unit>) function1;
        this.$soundPlayer = soundPlayer;
    }

    @Override
    public Object invoke(Object obj) {
        onScanQueried((ApiResponse) obj);
        return Unit.INSTANCE;
    }

    public final void onScanQueried(ApiResponse<WaybillDetail> apiResponse) {
        this.$uiHelper.refreshData();
        if (!apiResponse.isSuccessful()) {
            // These four codes get a code-specific sound and a dialog with a single acknowledge
            // button, offering no retry.
            if (apiResponse.getCode() == 89 || apiResponse.getCode() == 96 || apiResponse.getCode() == 97 || apiResponse.getCode() == 101) {
                this.$uiHelper.refreshData();
                if (apiResponse.getCode() == 89) {
                    ScanResultHandler.getAppManager(this.this$0).createSoundPlayer().playKdPpWsq();
                } else if (apiResponse.getCode() == 96) {
                    ScanResultHandler.getAppManager(this.this$0).createSoundPlayer().playFwDq();
                } else if (apiResponse.getCode() == 97) {
                    ScanResultHandler.getAppManager(this.this$0).createSoundPlayer().playYlbzQczzs();
                } else if (apiResponse.getCode() == 101) {
                    // Code 101 uses the same generic alert sound as the fallback branch.
                    ScanResultHandler.getAppManager(this.this$0).createSoundPlayer().playAlert();
                } else {
                    ScanResultHandler.getAppManager(this.this$0).createSoundPlayer().playAlert();
                }
                AlertDialog.Builder newFragmentDialogBuilder = this.$uiHelper.newFragmentDialogBuilder(this.$fragment);
                newFragmentDialogBuilder.setCancelable(false);
                newFragmentDialogBuilder.setMessage(apiResponse.getMessage());
                newFragmentDialogBuilder.setPositiveButton("知道了", (dialog, which) -> {
                    // Acknowledging ends the flow with null, distinct from both true and false.
                    onCloseDialogNull(this.$block, dialog, which);
                });
                newFragmentDialogBuilder.show();
                return;
            }
            this.$uiHelper.refreshData();
            ScanResultHandler.getAppManager(this.this$0).createSoundPlayer().playAlert();
            AlertDialog.Builder newFragmentDialogBuilder2 = this.$uiHelper.newFragmentDialogBuilder(this.$fragment);
            newFragmentDialogBuilder2.setCancelable(false);
            newFragmentDialogBuilder2.setTitle("查询校验信息失败，是否重试？");
            newFragmentDialogBuilder2.setMessage(apiResponse.getMessage());
            // Retry reruns queryRecordStatus with the same fragment, record and block, so a fresh
            // request, progress message and QueryCallback are created and the final outcome still
            // reaches the original caller.
            newFragmentDialogBuilder2.setPositiveButton("重试", (dialog, which) -> {
                onRetryDialog(this.this$0, this.$fragment, this.$scanData, this.$block, dialog, which);
            });
            newFragmentDialogBuilder2.setNegativeButton("关闭", (dialog, which) -> {
                onCloseDialog(this.$block, dialog, which);
            });
            newFragmentDialogBuilder2.show();
            return;
        }
        // Logs the raw response body under the bill code before any interpretation.
        ScanResultHandler.getAppManager(this.this$0).logDebug(this.$scanData.getBillCode(), apiResponse.getRawResult());
        WaybillDetail data = apiResponse.getData();
        // No detail means nothing to check, so the scan proceeds with true.
        if (data == null) {
            this.$block.invoke(true);
            return;
        }
        // Only an explicit TRUE counts as signed; null or false falls through to normal
        // processing. A signed bill plays its sound, starts a session message and stops the scan
        // with false.
        if (Intrinsics.areEqual(data.getHasSign(), Boolean.TRUE)) {
            ScanResultHandler.getAppManager(this.this$0).createSoundPlayer().playBgYcs();
            ScanResultHandler.getAppManager(this.this$0).startSession("包裹已签收", 200L);
            this.$block.invoke(false);
            return;
        }
        BaseScanRecord<?> baseScanRecord = this.$scanData;
        // The detail is kept on the record, where reportScanLogs and uploadScanData later read its
        // intercept labels.
        baseScanRecord.setBatch(data);
        AppSettings userInfo2 = ScanResultHandler.getAppManager(this.this$0).getUserInfo();
        // Persists the server's image-backup days into user settings on every successful check.
        userInfo2.setImageBackupAvailableDays(data.getImageBackupAvailableDays());
        userInfo2.save();
        List<CourierCompany> corpTypeItems = data.getCorpTypeItems();
        this.$scanData.setItems(corpTypeItems);
        // With no brands returned, the record's existing item is left unchanged before processing.
        if (corpTypeItems.isEmpty()) {
            ScanResultHandler.processScanResultDefault(this.this$0, data, this.$block, this.$scanData, this.$uiHelper, this.$fragment, false, 32, null);
            return;
        }
        // Several brands means the user must pick one. Labels are added in list order, so the
        // tapped index maps straight back; e.g. with three brands, tapping the second gives which
        // 1 and corpTypeItems.get(1).
        if (corpTypeItems.size() > 1) {
            this.$soundPlayer.playQxzKdPp();
            AlertDialog.Builder newFragmentDialogBuilder3 = this.$uiHelper.newFragmentDialogBuilder(this.$fragment);
            BaseScanRecord<?> baseScanRecord2 = this.$scanData;
            ScanResultHandler scanResultHandler = this.this$0;
            SubmitDialogs submitDialogs = this.$uiHelper;
            Fragment fragment = this.$fragment;
            newFragmentDialogBuilder3.setTitle("请选择快递品牌");
            newFragmentDialogBuilder3.setCancelable(false);
            ArrayList arrayList = new ArrayList();
            Iterator<CourierCompany> it = corpTypeItems.iterator();
            while (it.hasNext()) {
                arrayList.add(((CourierCompany) it.next()).getLabel());
            }
            newFragmentDialogBuilder3.setItems((CharSequence[]) arrayList.toArray(new CharSequence[0]), (dialog, which) -> {
                onAccountTypeSelected(baseScanRecord2, corpTypeItems, scanResultHandler, data, this.$block, submitDialogs, fragment, dialog, which);
            });
            // Cancelling the brand choice ends the flow with null and leaves the record's item as
            // it was.
            newFragmentDialogBuilder3.setNegativeButton("取消", (dialog, which) -> {
                onCancelAccountSelect(this.$block, dialog, which);
            });
            newFragmentDialogBuilder3.show();
            return;
        }
        // Exactly one brand is selected without asking.
        this.$scanData.setItem(corpTypeItems.get(0));
        ScanResultHandler.processScanResultDefault(this.this$0, data, this.$block, this.$scanData, this.$uiHelper, this.$fragment, false, 32, null);
    }

    /**
     * The acknowledge-only dialog for the four special codes ends here.
     */
    public static final void onCloseDialogNull(Function1 function1, DialogInterface dialogInterface, int i) {
        function1.invoke(null);
    }

    public static final void onRetryDialog(ScanResultHandler scanResultHandler, Fragment fragment, BaseScanRecord baseScanRecord, Function1 function1, DialogInterface dialogInterface, int i) {
        scanResultHandler.queryRecordStatus(fragment, baseScanRecord, function1);
    }

    public static final void onCloseDialog(Function1 function1, DialogInterface dialogInterface, int i) {
        function1.invoke(null);
    }

    /**
     * The chosen brand becomes the record's item before processScanResult runs; the mask 32 forces
     * isPostRecheck to false.
     */
    public static final void onAccountTypeSelected(BaseScanRecord baseScanRecord, List list, ScanResultHandler scanResultHandler, WaybillDetail waybillDetail, Function1 function1, SubmitDialogs submitDialogs, Fragment fragment, DialogInterface dialogInterface, int i) {
        baseScanRecord.setItem((CourierCompany) list.get(i));
        ScanResultHandler.processScanResultDefault(scanResultHandler, waybillDetail, function1, baseScanRecord, submitDialogs, fragment, false, 32, null);
    }

    public static final void onCancelAccountSelect(Function1 function1, DialogInterface dialogInterface, int i) {
        function1.invoke(null);
    }
}
