/*
 * Runs the checks a scanned bill goes through before it is accepted and reports the verdict
 * through a Boolean callback. queryRecordStatus sends the bill-check query, and QueryCallback
 * hands the returned detail to processScanResult. processScanResult applies up to three gates in
 * order: a brand-binding confirmation shown once the interval since the last stamp has passed, an
 * account check delegated to PasswordCheckCallback unless already stamped today, and a dialog for
 * any intercept or reminder labels. Each gate either returns early and resumes processing later,
 * or ends the flow by invoking the caller's block, with true to continue and false or null to
 * stop. The report and upload helpers turn label lists into InterceptLog entries and send them
 * through uploadLogs, whose UploadCallback feeds the outcome back to the block.
 */
package app.scan2;

import android.content.DialogInterface;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gp.android.prirobex.core.AppManager;

import app.http.ApiResponse;
import okhttp3.Request;

import app.ext.AppExtKt;
import app.ext.AppSettings;

import app.base.AlertDialogFragment;

import app.scan.model.BaseScanRecord;
import app.scan.model.CorpBindResult;
import app.scan.model.ProblemScan;

import app.waybill.ScanQueryRequest;
import app.waybill.WaybillDetail;

import courier.CourierCompany;

import label.DeliveryLabel;
import intercept.InterceptLog;
import intercept.InterceptType;
import intercept.LabelLevelResolver;
import intercept.ScanLevel;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 统一处理扫描返回结果
 */
public final class ScanResultHandler {

    /**
     * Source of settings, sound players, dialogs, thread handlers and request factories; the
     * callback classes reach it through getAppManager.
     */
    public final AppManager appManager;
    
    // 重新校验间隔：1天  24 * 60 * 60 * 1000L
    public final long recheckIntervalMillis = 86400000L;

    public ScanResultHandler(AppManager appManager) {
        this.appManager = appManager;
    }

    /**
     * Builds the check query from the record and enqueues it; the response is handled by
     * QueryCallback, which eventually invokes block with true, false or null.
     */
    public final LiveData<Boolean> queryRecordStatus(
        Fragment fragment,
        BaseScanRecord<?> scanData,
        Function1<? super Boolean, Unit> block
    ) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();

        SubmitDialogs uiHelper = appManager.createSubmitDialogs();
        SoundPlayer authHelper = appManager.createSoundPlayer();
        // 开始查询校验信息
        uiHelper.sendToBackend(fragment.requireActivity(), "正在查询校验信息...", false);
        ScanQueryRequest batchRequest = new ScanQueryRequest();
        batchRequest.setBillCode(AppExtKt.toNonNullString(scanData.getBillCode()));
        batchRequest.setScanType(scanData.getScanType().getCode());
        CourierCompany item = scanData.getItem();
        // Type code is null when the record has no brand yet.
        batchRequest.setTypeCode(item == null ? null : Integer.valueOf(item.getId()));
        batchRequest.setScanEmployeeCode(scanData.getScanEmployeeCode());
        // Problem scans switch off all four server checks and ask for a single item.
        if (scanData instanceof ProblemScan) {
            batchRequest.setCheckArrive(Boolean.FALSE);
            batchRequest.setCheckDispatch(Boolean.FALSE);
            batchRequest.setCheckSign(Boolean.FALSE);
            batchRequest.setCheckAccount(Boolean.FALSE);
            batchRequest.setSingleItem(Boolean.TRUE);
        }
createWaybillRequest(batchRequest).enqueueWith(false, fragment, new QueryCallback(
            uiHelper, this, fragment, scanData, block, authHelper
        ));

        return result;
    }

    /**
     * The scan check query: the record's bill code, scan type, brand and operator with the check
     * flags go to the server, which answers with the bill's WaybillDetail (signed state, brands,
     * brand-binding results, intercept labels).
     */
    private ApiResponse<WaybillDetail> createWaybillRequest(ScanQueryRequest query) {
        // The base URL is read from settings when the request is built, not when this method runs.
        final HttpClient client = appManager.getSettings();
        return new ApiResponse<WaybillDetail>() {
            @Override
            public Request buildRequest() {
                setUrl(client.getApiBaseUrl() + "v1/GPBillDataService/GetBillInfo");
                addParam("so", query);
                return super.buildRequest();
            }
        };
    }

    /**
     * 处理扫描返回结果
     * @param result 服务端返回的扫描结果
     * @param block 处理结果的回调
     * @param scanData 扫描的运单数据
     * @param uiHelper UI助手，用于显示对话框
     * @param fragment 当前Fragment
     * @param isPostRecheck 是否重新检验后提交进来的
     */
    public final void processScanResult(
        WaybillDetail result,
        Function1<? super Boolean, Unit> block,
        BaseScanRecord<?> scanData,
        SubmitDialogs uiHelper,
        Fragment fragment,
        boolean isPostRecheck
    ) {
        // User settings come from the AppManager singleton rather than this handler's appManager
        // field.
        AppSettings userInfo = AppManager.Companion.requireInstance().getUserInfo();

        // 距上次提示超过间隔时才检查快递账号的绑定状态
        boolean needRecheck = false;
        // A re-entry after the binding dialog passes true and skips this gate, so the same
        // confirmation is not asked twice.
        if (!isPostRecheck) {
            Map<String, Long> warnMap = MapsKt.emptyMap();
            Map<String, Long> deliveryMap = userInfo.getDeliveryAccountTipMap();
            if (deliveryMap != null) {
                warnMap = deliveryMap;
            }
            CourierCompany item = scanData.getItem();
            int type = item == null ? -1 : item.getId();
            // The key is the brand id and the employee code; e.g. id 5 and employee E01 give
            // "5:E01", and a record without a brand gives "-1:E01".
            String key = type + ":" + scanData.getScanEmployeeCode();
            Long lastCheckTime = warnMap.get(key);
            long lastCheck = lastCheckTime == null ? 0 : lastCheckTime.longValue();
            long currentTime = System.currentTimeMillis();
            // A missing stamp counts as 0, so the gate runs; a stamp 23 hours old gives 82800000,
            // below 86400000, so the gate is skipped.
            needRecheck = (currentTime - lastCheck) >= recheckIntervalMillis;
        }

        if (needRecheck) {
            CorpBindResult corpBind = null;
            List<CorpBindResult> corpBindResults = result.getCorpBindResults();
            if (corpBindResults != null) {
                // Takes the first binding result whose type code equals the record's brand id;
                // with no brand, a null type code also matches.
                for(CorpBindResult item : corpBindResults) {
                    Integer itemCode = item.getTypeCode();
                    CourierCompany item2 = scanData.getItem();
                    if (Intrinsics.areEqual(itemCode, item2 == null ? null : Integer.valueOf(item2.getId()))) {
                        corpBind = item;
                        break;
                    }
                }
            }
            if (corpBind != null) {
                // 状态为 99 或 100 时需要先确认绑定
                Integer b = corpBind.getStatus();
                // Statuses 99 and 100 both require confirmation; any other status, or no status,
                // falls through.
                boolean statusMatched = b != null && b.intValue() == 99;
                if (!statusMatched) {
                    Integer b2 = corpBind.getStatus();
                    statusMatched = b2 != null && b2.intValue() == 100;
                }
                if (statusMatched) {
                    // The dialog's LiveData answer is observed for the fragment's view lifetime
                    // and handed to onRecheckResult; returning here defers all later gates until
                    // then.
                    uiHelper.showSubmitResultDialog(fragment, scanData, corpBind)
                        .observe(fragment.getViewLifecycleOwner(), recheckResult -> {
                            onRecheckResult(ScanResultHandler.this, result, block, scanData, uiHelper, fragment, recheckResult);
                        });
                    return;
                }
            }
        }

        // This key uses getCorpType(), unlike the item-id key of the binding gate.
        String accountKey = scanData.getCorpType() + ":" + scanData.getScanEmployeeCode();
        // Compared by reference with CourierCompany.JT; the check is skipped when the stored stamp
        // for accountKey falls on today.
        boolean checkAccount = scanData.getItem() == CourierCompany.JT;
        if (checkAccount) {
            checkAccount = !AppExtKt.isTodayMillis(userInfo.getCheckAccountTip().get(accountKey));
        }
        if (checkAccount) {
            // 向服务端校验快递账号，密码错误时提示修改
            appManager.getSettings().scanDataRequest(scanData).enqueueWith(false, fragment,
                new PasswordCheckCallback(uiHelper, userInfo, accountKey, this, result, block, scanData, fragment));
            return;
        }

        Collection list = result.getInterceptList();
        // With no labels there is nothing to confirm, so the scan continues at once.
        boolean noAlert = list == null || list.isEmpty();
        if (noAlert) {
            block.invoke(Boolean.TRUE);
            return;
        }
        List<DeliveryLabel> myList = result.getInterceptList();
        // Cannot fail here, since the empty and null cases returned above.
        Intrinsics.checkNotNull(myList);
        StringBuilder message = new StringBuilder();
        // Starts as Remind and becomes Intercept if any label resolves to Intercept; e.g. labels
        // resolving to Remind then Intercept give Intercept.
        ScanLevel lv = ScanLevel.Remind;
        Ref.BooleanRef generateScanRecord = new Ref.BooleanRef();
        ArrayList<InterceptLog> interceptLogs = new ArrayList<>();
        for (DeliveryLabel item : myList) {
            ScanLevel level = LabelLevelResolver.resolve(item.getCode());
            if (level == ScanLevel.Intercept) {
                lv = ScanLevel.Intercept;
            }
            Boolean isFinished = item.isFinished();
            // Overwritten on every label, so after the loop it holds the last label's isFinished,
            // with null read as false; the intercept buttons combine it with the upload outcome.
            generateScanRecord.element = isFinished == null ? false : isFinished.booleanValue();

            String description = item.getDescription();
            // Labels without a description add nothing to the message or the logs, yet still count
            // toward the level, the finished flag and the label count used for the sound.
            if (description == null) {
                continue;
            }
            message.append(description);
            message.append(":");
            message.append(item.getText());
            message.append("\n");

            InterceptLog log = new InterceptLog();
            log.setBillCode(scanData.getBillCode());
            CourierCompany item1 = scanData.getItem();
            log.setTypeCode(item1 == null ? null : Integer.valueOf(item1.getId()));
            log.setScanTime(scanData.getScanTime());
            log.setScanType(scanData.getScanType().getCode());
            log.setCode(item.getCode());
            log.setStatus(item.getLevel());
            interceptLogs.add(log);
        }
        uiHelper.refreshData();

        SoundPlayer player = appManager.createSoundPlayer();
        // 只有单个标签且级别为 10 时自动关闭提醒
        boolean autoDismiss = false;
        // A specific sound plays only for a single label; levels 0 to 4, 6, 7, 8 and 10 each have
        // their own, while other or null levels and any multi-label list use the generic one.
        if (myList.size() == 1) {
            // 他只会有一张标签
            Integer i = myList.get(0).getLevel();
            if (i != null && i.intValue() == 0) {
                player.playTj();
            } else if (i != null && i.intValue() == 1) {
                player.playGgPjXx();
            } else if (i != null && i.intValue() == 2) {
                player.playHdFk();
            } else if (i != null && i.intValue() == 3) {
                player.playDf();
            } else if (i != null && i.intValue() == 4) {
                player.playVip();
            } else if (i != null && i.intValue() == 6) {
                player.playShengxian();
            } else if (i != null && i.intValue() == 7) {
                player.playDispatchCall();
            } else if (i != null && i.intValue() == 8) {
                player.playDispatchCalled();
            } else if (i != null && i.intValue() == 10) {
                player.playStay();
                // Level 10 is the one case where the dialog closes itself and the scan continues
                // without a button press.
                autoDismiss = true;
            } else {
                player.playLjTx();
            }
        } else {
            player.playLjTx();
        }
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setCancelable(false);
        dialog.setTitle("扫描提醒");
        String supportType = lv == ScanLevel.Intercept ? "拦截件" : "提醒件";
        dialog.setMessage(supportType + "\n" + message);
        // On auto-dismiss, FinishTask runs after 1500 ms on the main thread, invokes block with
        // true and dismisses the dialog. The logs are marked Ignore and uploaded without a
        // fragment and with a no-op callback, so the upload's outcome never reaches block.
        if (autoDismiss) {
            Handler handler = appManager.getKit().getThreadKit().getMainHandler();

            Ref.BooleanRef finished = new Ref.BooleanRef();
            Function0 invoke = new FinishTask(finished, block, dialog);
Runnable finishRunnable = () -> {
                runFinishTask(invoke);
            };
            handler.postDelayed(finishRunnable, 1500L);
            for (InterceptLog log : interceptLogs) {
                log.setAction(InterceptType.Ignore.getValue());
            }
            appManager.getSettings().interceptLogUploadRequest(interceptLogs).enqueue(null, r -> Unit.INSTANCE);

            // If the dialog goes away before the task ran, the pending task is removed so it
            // cannot fire afterwards; once the task has run, finished is already true and nothing
            // is removed.
            dialog.setOnDismissListener(dialogInterface -> cancelPendingInvoke(finished, handler, finishRunnable, dialogInterface));
        } else if (lv == ScanLevel.Intercept) {
            dialog.setNegativeButton(InterceptType.Intercept.getLabel(),
                (dialogInterface, i) -> onInterceptDialogRetain(
                    interceptLogs, this, fragment, block, generateScanRecord,
                    dialogInterface, i
            ));
        } else {
            // For reminders the user may intercept or ignore; each choice stamps its action on the
            // logs before they are uploaded.
            dialog.setNegativeButton(InterceptType.Intercept.getLabel(), 
                (dialogInterface, i) -> onInterceptDialogYes(
                    interceptLogs, this, fragment, block, generateScanRecord,
                    dialogInterface, i
            ));
            dialog.setPositiveButton(InterceptType.Ignore.getLabel(), 
                (dialog2, i) -> onIgnoreDialogYes(
                    interceptLogs, this, fragment, block,
                    dialog2, i
                )
            );
        }
        dialog.showAsDialogAuto();
    }

    /**
     * Batch variant: every label of every record is logged with the Ignore action in one upload.
     */
    public final void reportIgnoredScans(
        Fragment fragment,
        List<? extends BaseScanRecord<?>> list,
        Function1<? super Boolean, Unit> block
    ) {
        // 直接上传记录与明细
        reportScanLogs(fragment, list, InterceptType.Ignore.getValue(), block);
    }

    /**
     * Single-record variant; block is not invoked when the record has no detail or no label list.
     */
    public final void reportIgnoredScan(
        Fragment fragment,
        BaseScanRecord<?> scanData,
        Function1<? super Boolean, Unit> block
    ) {
        // 对于提醒,直接上传记录与明细
        uploadScanData(fragment, scanData, InterceptType.Ignore.getValue(), block);
    }

    /**
     * Builds one log per label with a non-null level across all records, skipping records without
     * detail or label list, and uploads them together with action i; an empty result is still
     * uploaded.
     */
    public final void reportScanLogs(
        Fragment fragment,
        List<? extends BaseScanRecord<?>> list,
        int i,
        Function1<? super Boolean, Unit> block
    ) {
        ArrayList<InterceptLog> logs = new ArrayList<>();
        for (BaseScanRecord<?> scanData : list) {
            WaybillDetail batch = scanData.getBatch();
            if (batch == null) {
                continue;
            }
            Iterable<DeliveryLabel> interceptList = batch.getInterceptList();
            if (interceptList == null) {
                continue;
            }
            for (DeliveryLabel item : interceptList) {
                Number level = item.getLevel();
                if (level == null) {
                    continue;
                }

                int l = level.intValue();
                InterceptLog log = new InterceptLog();
                log.setBillCode(scanData.getBillCode());
                CourierCompany item2 = scanData.getItem();
                log.setTypeCode(item2 == null ? null : Integer.valueOf(item2.getId()));
                log.setScanTime(scanData.getScanTime());
                log.setScanType(scanData.getScanType().getCode());
                log.setCode(item.getCode());
                log.setStatus(l);
                log.setAction(i);
                logs.add(log);
            }
        }
        uploadLogs(fragment, logs, block);
    }

    public final void reportInterceptScan(
        Fragment fragment,
        BaseScanRecord<?> scanData,
        Function1<? super Boolean, Unit> block
    ) {
        uploadScanData(fragment, scanData, InterceptType.Intercept.getValue(), block);
    }

    /**
     * Shows the progress message, then posts the logs; UploadCallback settles the outcome,
     * offering retry, close (false) or ignore (true) when the upload fails.
     */
    public final void uploadLogs(
        Fragment fragment,
        List<InterceptLog> logs,
        Function1<? super Boolean, Unit> block
    ) {
        SubmitDialogs uiHelper = appManager.createSubmitDialogs();
        SoundPlayer authHelper = appManager.createSoundPlayer();
        // 开始上传拦截件信息
        uiHelper.sendToBackend(fragment.requireActivity(), "上传拦截件信息...", false);
        appManager.getSettings().interceptLogUploadRequest(logs)
            .enqueue(fragment, new UploadCallback(
                uiHelper, authHelper, fragment, this, logs, block
            ));
    }

    /**
     * Returns without calling block when the record has no detail or no label list, so callers
     * must not rely on a callback in that case.
     */
    public final void uploadScanData(
        Fragment fragment,
        BaseScanRecord<?> scanData,
        int i,
        Function1<? super Boolean, Unit> block
    ) {
        WaybillDetail batch = scanData.getBatch();
        Iterable<DeliveryLabel> interceptList = batch == null ? null : batch.getInterceptList();
        if (interceptList == null) {
            return;
        }
        ArrayList<InterceptLog> logs = new ArrayList<>();
        for (DeliveryLabel label : interceptList) {
            Number level = label.getLevel();
            if (level == null) {
                continue;
            }
            int l = level.intValue();
            InterceptLog log = new InterceptLog();
            log.setBillCode(scanData.getBillCode());
            CourierCompany item = scanData.getItem();
            log.setTypeCode(item == null ? null : Integer.valueOf(item.getId()));
            log.setScanTime(scanData.getScanTime());
            log.setScanType(scanData.getScanType().getCode());
            log.setCode(label.getCode());
            log.setStatus(l);
            log.setAction(i);
            logs.add(log);
        }
        // The caller's block is wrapped in ForwardCallback, which passes the upload outcome
        // through unchanged.
        uploadLogs(fragment, logs, new ForwardCallback(block));
    }

    /**
     * Default-argument bridge: bit 32 marks the sixth parameter as defaulted, forcing
     * isPostRecheck to false. Every caller here passes false and 32.
     */
    public static void processScanResultDefault(ScanResultHandler scanResultHandler, WaybillDetail waybillDetail, Function1 function1, BaseScanRecord baseScanRecord, SubmitDialogs submitDialogs, Fragment fragment, boolean z, int i, Object obj) {
        if ((i & 32) != 0) {
            z = false;
        }
        scanResultHandler.processScanResult(waybillDetail, function1, baseScanRecord, submitDialogs, fragment, z);
    }

    public static final AppManager getAppManager(ScanResultHandler scanResultHandler) {
        return scanResultHandler.appManager;
    }

    public static final void uploadInterceptLogs(ScanResultHandler scanResultHandler, Fragment fragment, List<InterceptLog> list, Function1<? super Boolean, Unit> function1) {
        scanResultHandler.uploadLogs(fragment, list, function1);
    }

    /**
     * Only an explicit TRUE from the binding dialog resumes processing, with isPostRecheck true so
     * the binding gate is skipped; false or null stops the scan with false.
     */
    public static final void onRecheckResult(ScanResultHandler scanResultHandler, WaybillDetail waybillDetail, Function1 function1, BaseScanRecord baseScanRecord, SubmitDialogs submitDialogs, Fragment fragment, Boolean bool) {
        if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
            scanResultHandler.processScanResult(waybillDetail, function1, baseScanRecord, submitDialogs, fragment, true);
        } else {
            function1.invoke(false);
        }
    }

    /**
     * Marks every log Intercept and uploads them. block gets true only when the upload succeeded
     * or was ignored and the last label's finished flag is true; e.g. a successful upload with the
     * flag false gives false.
     */
    public static final void onInterceptDialogYes(ArrayList<InterceptLog> arrayList, ScanResultHandler scanResultHandler, Fragment fragment, Function1<? super Boolean, Unit> function1, Ref.BooleanRef booleanRef, DialogInterface dialogInterface, int i) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ((InterceptLog) it.next()).setAction(InterceptType.Intercept.getValue());
        }

        class GenerateRecordCallback extends Lambda implements Function1 {
            public GenerateRecordCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                onResult(((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            }

            public final void onResult(boolean z) {
                function1.invoke(Boolean.valueOf(z && booleanRef.element));
            }
        }
        scanResultHandler.uploadLogs(fragment, arrayList, new GenerateRecordCallback());
    }

    /**
     * Same outcome rule as onInterceptDialogYes, used when intercept is the only option.
     */
    public static final void onInterceptDialogRetain(ArrayList<InterceptLog> arrayList, ScanResultHandler scanResultHandler, Fragment fragment, Function1<? super Boolean, Unit> function1, Ref.BooleanRef booleanRef, DialogInterface dialogInterface, int i) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ((InterceptLog) it.next()).setAction(InterceptType.Intercept.getValue());
        }

        class GenerateRecordRetainCallback extends Lambda implements Function1 {
            public GenerateRecordRetainCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                onResult(((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            }

            public final void onResult(boolean z) {
                function1.invoke(Boolean.valueOf(z && booleanRef.element));
            }
        }
        scanResultHandler.uploadLogs(fragment, arrayList, new GenerateRecordRetainCallback());
    }

    /**
     * Marks every log Ignore and passes the upload outcome to block unchanged.
     */
    public static final void onIgnoreDialogYes(ArrayList<InterceptLog> arrayList, ScanResultHandler scanResultHandler, Fragment fragment, Function1<? super Boolean, Unit> function1, DialogInterface dialogInterface, int i) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ((InterceptLog) it.next()).setAction(InterceptType.Ignore.getValue());
        }

        class IgnoreCallback extends Lambda implements Function1 {
            public IgnoreCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                onResult(((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            }

            public final void onResult(boolean z) {
                function1.invoke(Boolean.valueOf(z));
            }
        }
        scanResultHandler.uploadLogs(fragment, arrayList, new IgnoreCallback());
    }

    public static final void runFinishTask(Function0 function0) {
        function0.invoke();
    }

/**
 * Runs as the dialog's dismiss listener; FinishTask sets finished before it dismisses, so removal
 * only happens while the task is still pending.
 */
public static final void cancelPendingInvoke(Ref.BooleanRef booleanRef, Handler handler, Runnable finishRunnable, DialogInterface dialogInterface) {
        if (!booleanRef.element) {
            handler.removeCallbacks(finishRunnable);
        }
    }

    public static final void runRemovableTask(Function0 function0) {
        function0.invoke();
    }
}
