/*
 * Runs the dispatch scan flow as a chain of LiveData steps. scan validates the item,
 * onScanConfirmed queries the record status, checkSendSms settles the urgent and signed flags, and
 * ScanCheckInnerCallback continues with startScan, the save and checkItemAsync. Each step reports
 * a Boolean, and any non-TRUE value ends the chain with FALSE on the LiveData that scan returned.
 * validateItem runs through the kit and blocks its thread, on a BlockingResult or a
 * CountDownLatch, while the user answers dialogs. The static delegate methods let those callbacks
 * reach the instance methods, and batchSend is a separate path that uploads a list.
 */
package app.scan2;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base.AlertDialogFragment;

import com.gp.android.prirobex.core.AppManager;

import app.ext.AppExtKt;
import app.ext.AppSettings;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.kit.BlockingResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.model.SmsTemplate;

import app.scan.model.ArriveScan;
import app.scan.model.BaseScanRecord;
import app.scan.model.DispatchScan;

import app.sms.ScanPreviewFragment;
import app.sms.SmsBalanceFragment;

import app.sms2.TempManageFragment;

import app.waybill.WaybillDetail;

/**
 * Main Helper for dispatch scan api.
 */
public final class ScanHelper {
    public final AppManager appManager;

    /**
     * @param appManager the application manager used by the scan flow.
     */
    public ScanHelper(AppManager appManager) {
        // Rejecting null here matters because every step reads appManager without checking it.
        this.appManager = Objects.requireNonNull(appManager);
    }

    /**
     * Main entrance of scan flow.
     *
     * @param fragment the current fragment.
     * @param item the scanned item.
     * @return the result of the whole flow.
     */
    public LiveData<Boolean> scan(Fragment fragment, DispatchScan item) {
        Objects.requireNonNull(fragment, "fragment");
        Objects.requireNonNull(item, "item");
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // The fragment is the lifecycle owner, so the validation result is delivered only while
        // the fragment is at least started, and liveData stays empty until then.
        validateItemAsync(fragment, item).observe(fragment, result ->
                onScanConfirmed(liveData, this, fragment, item, result));
        return liveData;
    }

    /**
     * Sends the given items as a batch.
     *
     * @param fragment the current fragment.
     * @param dataList the items to send.
     * @return the result of the batch send.
     */
    public LiveData<Boolean> batchSend(Fragment fragment, List<DispatchScan> dataList) {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // Unlike scan, this path runs no validation or dialog; the list goes straight to
        // uploadList, and ScanResultCallback forwards its Boolean.
        appManager.createDataManager().uploadList(fragment, dataList, new ScanResultCallback(liveData));
        return liveData;
    }

    /**
     * Marks the item as urgent when it already arrived, then asks for or applies the arrive setting.
     *
     * @param fragment the current fragment.
     * @param item the scanned item.
     * @param after receives the result of the check.
     */
    public void checkSendSms(Fragment fragment, DispatchScan item,
            Function1<? super Boolean, Unit> after) {
        // The lookup is keyed by an ArriveScan copied from item, so it searches for an arrival
        // record that matches the item rather than for the dispatch record.
        BaseScanRecord existing = appManager.createDataManager().findItem(new ArriveScan().copyFrom(item));
        final WaybillDetail waybillDetail = item.getBatch();
        // A null batch and a getHasArrive of null or FALSE both count as not arrived.
        final boolean hasArrive = waybillDetail == null ? false
                : Objects.equals(waybillDetail.getHasArrive(), TRUE);
        // Either source is enough: with no batch but an existing arrive record, urgent is still
        // true and after gets TRUE without a dialog.
        item.setUrgent(hasArrive || existing != null);
        if (item.getUrgent())
            after.invoke(TRUE);
        else {
            AppSettings settings = appManager.getUserInfo();
            // With the check-arrive setting on, the dialog result reaches after unchanged and may
            // end the flow; otherwise after always gets TRUE.
            if (settings.getS1CheckArrive()) {
                appManager.createSubmitDialogs().showArrivalCheckDialog(fragment, item)
                        .observe(fragment, result -> invokeAfterCallback(after, result));
            } else {
                // signed copies the auto-arrive setting, and saveOrderAsync later saves an
                // ArriveScan only for a signed item that is not urgent.
                item.setSigned(settings.getS1AutoArrive());
                after.invoke(TRUE);
            }
        }
    }

    /**
     * @return the application manager of the given helper.
     */
    public static AppManager getAppManager(ScanHelper helper) {
        return helper.appManager;
    }

    public LiveData<Boolean> startScan(Fragment fragment, DispatchScan item) {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // A clean item needs no dialog and reports TRUE straight away.
        if (!item.isDirty()) {
            liveData.postValue(TRUE);
        } else {
            WaybillDetail detail = item.getBatch();
            // An empty sms volume on the batch shows the balance dialog instead of the preview;
            // only a TRUE answer there clears the dirty flag.
            if (detail != null && detail.isSmsVolumeEmpty()) {
                SmsBalanceFragment fragment2 = new SmsBalanceFragment();
                fragment2.addCallback((Boolean result) -> onCreateSaveResult(item, liveData, result));
                fragment2.showAsDialog(fragment.getActivity());
            } else {
                appManager.trackEvent("扫描");
                // Before the preview, a count of zero plays one sound and any other count plays
                // another.
                if (item.getCount() == 0) {
                    appManager.createSoundPlayer().playSmCg();
                } else {
                    appManager.createSoundPlayer().playBeep();
                }
                ScanPreviewFragment fragment2 = new ScanPreviewFragment();
                fragment2.setViewModel(item);
                // The preview answer is posted unchanged and, unlike the balance answer, leaves
                // the dirty flag as it is.
                fragment2.addCallback((Boolean result) -> postLiveDataResult(liveData, result));
                fragment2.showAsDialog(fragment.getActivity());
            }
        }
        return liveData;
    }

    public LiveData<Boolean> validateItemAsync(Fragment fragment, DispatchScan item) {
        // The kit wraps the blocking validateItem call as a LiveData; passing this lets the static
        // method reach appManager.
        return appManager.getKit().toLiveData(() -> validateItem(item, fragment, this));
    }

    public LiveData<Boolean> checkItemAsync(Fragment fragment, DispatchScan item) {
        // saveOrderAsync goes through the same kit wrapper and always yields TRUE.
        return appManager.getKit().toLiveData(() -> saveOrderAsync(item, this));
    }

    /**
     * Verify if given item can be issued, do not block ui thread.
     *
     * @param item to be verified.
     * @return result.
     * @throws InterruptedException interrupted exception.
     */
    public static Boolean validateItem(DispatchScan item, Fragment fragment, ScanHelper helper)
            throws InterruptedException {
        // an sms template is required; the worker waits for the user's choice
        if (item.isDirty() && (item.getLocation() == null
                || item.getLocation().getTemplateSource() == null)) {
            // A fragment that is no longer started cannot show the dialog, so validation fails
            // here instead of blocking.
            if (!AppExtKt.isStarted(fragment)) {
                return FALSE;
            }
            // runTask holds this thread until a click handler calls setResult: the cancel handler
            // gives false, and the template list gives TRUE or FALSE.
            Object accept = helper.appManager.getKit().<Boolean>runTask(blocking -> {
                AlertDialogFragment dialogFragment = new AlertDialogFragment();
                dialogFragment.setCancelable(false);
                return dialogFragment.setTitle("操作提示").setMessage("已开启边扫描边发送短信开关， " +
                        "请选择短信模板").setNegativeButton("前往选择", (dialog, which) ->
                        onSelectTemplateClick(blocking, item, dialog, which))
                        .setPositiveButton("取消", (dialog, which) ->
                                onCancelTemplateClick(blocking, dialog, which))
                        .showAsDialogAuto();
            });
            // A FALSE answer stops validation before the bill code is checked.
            if (!(Boolean) accept) return FALSE;
        }
        // Each failing branch below starts a session message and falls through to the final FALSE;
        // only the supported-company path can return TRUE.
        if (item.getBillCode() == null || item.getBillCode().length() == 0) {
            helper.appManager.startSession("请输入单号", 200L);
        } else if (!AppExtKt.isFileCached(item.getBillCode())) {
            helper.appManager.startSession("单号错误", 200L);
        } else {
            // The company is resolved from the bill code alone, and the code goes on only when
            // AppExtKt.isNullOrFinished holds for the result; any other result is rejected with a
            // sound and a message.
            item.setItem(helper.appManager.createCompanyResolver().resolveCompany(item.getBillCode()));
            if (!AppExtKt.isNullOrFinished(item.getItem())) {
                helper.appManager.createSoundPlayer().playKdPpBzc();
                helper.appManager.startSession("单号:" + item.getBillCode() + "为【" + (
                        item.getItem() == null ? null : item.getItem().getLabel())
                        + "】包裹，系统暂不支持上传", 200L);
            } else {
                // check existing
                BaseScanRecord existing = helper.appManager.createDataManager()
                        .findItem(item);
                // Holds the choice from the confirm dialog; it is atomic because the dialog
                // observer writes it and this thread reads it after the latch.
                AtomicBoolean isRepeatDelete = new AtomicBoolean(true);
                if (existing != null) {
                    // repeat record found
                    helper.appManager.createSoundPlayer().playDhCf();
                    // A pending duplicate is always rejected with a message; a duplicate that is
                    // not pending may be replaced after confirmation.
                    if (existing.isPending()) {
                        helper.appManager.startSession("单号重复:" + item.getBillCode()
                                + "已做" + item.getScanType().getLabel() + "扫描", 200L);
                        return FALSE;
                    } else {
                        // A count of 2 rejects the duplicate without asking the user.
                        if (item.getCount() == 2) {
                            return FALSE;
                        }
                        // The latch keeps this thread waiting while the confirm dialog is posted
                        // through the thread kit and answered; countDown comes after the set, so
                        // await sees the stored choice.
                        CountDownLatch cdl = new CountDownLatch(1);
                        helper.appManager.getKit().getThreadKit().post(() ->
                                helper.appManager.createSubmitDialogs().showUploadConfirm(fragment, existing)
                                        .observe(fragment, result -> {
                                            isRepeatDelete.set(Objects.equals(result, TRUE));
                                            cdl.countDown();
                                        }));
                        cdl.await();
                        if (isRepeatDelete.get()) {
                            // Only a TRUE answer deletes the old record so the new scan can take
                            // its place; any other answer rejects the item.
                            AppManager.Companion.requireInstance().createDataManager().deleteItem(existing);
                        } else {
                            return FALSE;
                        }
                    }
                }
                // Saving the images is the last condition, and a failure there rejects the item.
                if (!item.saveImages()) {
                    return FALSE;
                }
                return TRUE;
            }
        }
        return FALSE;
    }

    public static Boolean saveOrderAsync(DispatchScan item, ScanHelper helper) {
        // Only an item that is signed and not urgent gets an extra arrive record; the method
        // returns TRUE in every case.
        if (!item.getUrgent() && item.getSigned()) {
            helper.appManager.createDataManager().saveItem(new ArriveScan().
                    copyFrom(item));

        }
        return TRUE;
    }

    public static void postLiveDataResult(MutableLiveData<Boolean> liveData, Boolean result) {
        // postValue lets this run from the dialog callback on any thread.
        liveData.postValue(result);
    }

    public static void onCreateSaveResult(DispatchScan item, MutableLiveData<Boolean> liveData, Boolean result) {
        // Only a TRUE balance answer marks the item clean, but a null or FALSE answer is posted as
        // well.
        if (Objects.equals(result, TRUE)) {
            item.setDirty(false);
        }
liveData.postValue(result);
    }

    /**
     * Opens the template list so the user can pick an sms template.
     *
     * @param kit helper is required to block and resume worker thread.
     * @param item the scanned item.
     */
    public static void onSelectTemplateClick(BlockingResult kit,
            DispatchScan item, DialogInterface dialog, int which) {
        // The worker blocked in validateItem resumes only when this list calls back through
        // onSmsTemplateResult.
        TempManageFragment templateFragment = new TempManageFragment();
        templateFragment.setEditEnabled(true);
        templateFragment.putCallbackByUuid(value ->
                onSmsTemplateResult(kit, item, value)).showAsFragment();
    }

    public static void onSmsTemplateResult(BlockingResult kit, DispatchScan item, Object value) {
        Boolean result;
        // A null value means no template was chosen and gives FALSE; any other value is cast to
        // SmsTemplate and stored if the item has a location, and it gives TRUE even when there is
        // none.
        if (value == null) {
            result = FALSE;
        } else {
            if (item.getLocation() != null) {
                item.getLocation().setTemplateSource((SmsTemplate) value);
            }
            result = TRUE;
        }
        // invoke blocking result
        kit.setResult(result);
    }

    /**
     * Interrupt blocking.
     *
     * @param kit blocking helper.
     * @param dialog instance of {@link DialogInterface}.
     * @param which indicates type of user clicking.
     */
    public static void onCancelTemplateClick(BlockingResult kit, DialogInterface dialog, int which) {
        // invoke blocking result
        kit.setResult(false);
    }

    /**
     * Handles the validation result of {@link #scan(Fragment, DispatchScan)}.
     *
     * @param liveData target liveData.
     * @param result worker result.
     */
    public static void onScanConfirmed(MutableLiveData<Boolean> liveData, ScanHelper helper, Fragment fragment,
            DispatchScan item, Boolean result) {
        // A null or FALSE validation ends the flow; otherwise queryRecordStatus must also answer
        // TRUE before the sms check, which then continues in ScanCheckInnerCallback.
        if (!Objects.equals(result, TRUE)) {
            liveData.setValue(FALSE);
        } else {
            // check login process
            helper.appManager.createScanResultHandler().queryRecordStatus(fragment, item, f -> {
                if (!Objects.equals(f, TRUE)) {
                    liveData.setValue(FALSE);
                } else {
                    // check sending sms status
                    delegateCheckSend(helper, fragment, item,
                            new ScanCheckInnerCallback(liveData, helper, fragment, item));
                }
                return Unit.INSTANCE;
            });
        }
    }

    // lets callbacks outside this class run checkSendSms
    public static void delegateCheckSend(ScanHelper helper, Fragment fragment, DispatchScan item,
            Function1<? super Boolean, Unit> after) {
        // after receives TRUE directly or the arrival dialog's value, depending on the urgent flag
        // and settings.
        helper.checkSendSms(fragment, item, after);
    }

    public static void invokeAfterCallback(Function1 after, Boolean result) {
        // The raw Function1 gets the result untouched, including null.
        after.invoke(result);
    }

    // lets callbacks outside this class run startScan
    public static LiveData<Boolean> delegateStartScan(ScanHelper helper, Fragment fragment,
            DispatchScan item) {
        // Used by ScanCheckInnerCallback once the sms check has answered TRUE.
        return helper.startScan(fragment, item);
    }

    public static LiveData<Boolean> delegateCheckItemAsync(ScanHelper helper, Fragment fragment,
            DispatchScan item) {
        // Called only after a successful save; the returned LiveData is ignored there.
        return helper.checkItemAsync(fragment, item);
    }
}
