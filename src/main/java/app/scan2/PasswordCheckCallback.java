/*
 * Handles the server's account check, which processScanResult starts for records whose item is
 * CourierCompany.JT. When the returned account is not selected, the scan is halted behind a
 * non-cancelable dialog whose only button opens CourierAccountFragment with that account.
 * Otherwise the check is stamped and processScanResult resumes. The stamp is stored per accountKey
 * in the check-account tip map, and processScanResult tests it with isTodayMillis, so a stamp made
 * today keeps the check from running again that day.
 */
package app.scan2;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import app.ext.AppSettings;

import app.base.AlertDialogFragment;

import app.scan.model.BaseScanRecord;

import app.waybill.WaybillDetail;

import account.CourierAccountFragment;

import employee.CourierAccount;

import app.http.ApiResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PasswordCheckCallback extends Lambda implements Function1 {
    public final String $accountKey;
    public final Function1<Boolean, Unit> $block;
    public final Fragment $fragment;
    public final BaseScanRecord<?> $scanData;
    public final AppSettings $settings;
    public final SubmitDialogs $uiHelper;
    public final WaybillDetail $result;
    public final ScanResultHandler this$0;

    public PasswordCheckCallback(SubmitDialogs submitDialogs, AppSettings appSettings, String str, ScanResultHandler scanResultHandler, WaybillDetail waybillDetail, Function1<? super Boolean, Unit> function1, BaseScanRecord<?> baseScanRecord, Fragment fragment) {
        super(1);
        this.$uiHelper = submitDialogs;
        this.$settings = appSettings;
        this.$accountKey = str;
        this.this$0 = scanResultHandler;
        this.$result = waybillDetail;
        this.$block = (Function1<Boolean, Unit>) function1;
        this.$scanData = baseScanRecord;
        this.$fragment = fragment;
    }

    @Override
    public Object invoke(Object obj) {
        onPasswordChecked((ApiResponse) obj);
        return Unit.INSTANCE;
    }

    public final void onPasswordChecked(ApiResponse<CourierAccount> apiResponse) {
        // An account flagged unselected is treated as a failed check; nothing is stamped, so the
        // next scan repeats the check.
        if (!apiResponse.getData().isSelected()) {
            this.$uiHelper.refreshData();
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
            AppSettings appSettings = this.$settings;
            String str = this.$accountKey;
            Function1<Boolean, Unit> function1 = this.$block;
            alertDialogFragment.setCancelable(false);
            alertDialogFragment.setTitle("提示");
            alertDialogFragment.setMessage("极兔账号密码错误，请前往修改");
            alertDialogFragment.setNegativeButton("前往修改", (dialog, which) -> {
                onFixPasswordClicked(apiResponse, appSettings, str, function1, dialog, which);
            });
            alertDialogFragment.showAsDialogAuto();
            return;
        }
        // Stamped before resuming: without it, processScanResult would find no stamp for today and
        // start this same check again, looping.
        this.$settings.getCheckAccountTip().put(this.$accountKey, Long.valueOf(System.currentTimeMillis()));
        this.$settings.save();
        // Re-enters processScanResult with isPostRecheck false (mask 32), so it repeats the
        // binding gate before reaching the now-stamped account gate and the label dialog.
        ScanResultHandler.processScanResultDefault(this.this$0, this.$result, this.$block, this.$scanData, this.$uiHelper, this.$fragment, false, 32, null);
    }

    /**
     * Opens the account editor filled with the account the server returned, and treats its Boolean
     * result as whether the account was saved.
     */
    public static final void onFixPasswordClicked(final ApiResponse apiResponse, final AppSettings appSettings, final String str, final Function1 function1, DialogInterface dialogInterface, int i) {
        CourierAccountFragment courierAccountFragment = new CourierAccountFragment();
        Object data = apiResponse.getData();
        courierAccountFragment.setAccountData((CourierAccount) data);
        courierAccountFragment.<Boolean>addCallback((saved) -> {
            onPasswordSaved(appSettings, str, function1, saved);
        });
        courierAccountFragment.showAsFragment();
    }

    /**
     * A true result stamps today's check so the next scan skips it; either way the caller's block
     * gets false, so the current scan stops and must be repeated.
     */
    public static final void onPasswordSaved(AppSettings appSettings, String str, Function1 function1, Boolean bool) {
        if (bool.booleanValue()) {
            appSettings.getCheckAccountTip().put(str, Long.valueOf(System.currentTimeMillis()));
            appSettings.save();
        }
        function1.invoke(false);
    }
}
