/*
 * Runs the scan of a single CombineScan item as a chain of LiveData<Boolean> steps, each observed
 * with the fragment as lifecycle owner. scanItem starts with checkItemAsync, which validates the
 * item and may block on a template dialog. It then asks the scan result handler about the record's
 * status and calls fetchItemDetail, which can reject a repeated dispatch before startScanFlow
 * shows the SMS-balance or preview dialog. The chain ends by saving and uploading through
 * DataManager. Any false at a step stops the chain, and false is set on the caller's LiveData.
 */
package app.scan2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base.AlertDialogFragment;
import app.ext.AppExtKt;
import app.model.SmsRecord;
import app.model.SmsTemplate;
import app.scan.model.BaseScanRecord;
import app.scan.model.CombineScan;
import app.sms.ScanPreviewFragment;
import app.sms.SmsBalanceFragment;
import app.sms2.TempManageFragment;
import app.waybill.WaybillDetail;

import com.gp.android.prirobex.core.AppManager;

import courier.CourierCompany;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScanController2 {

    public final AppManager appManager;

    /**
     * The checks run in a fixed order: SMS template, a non-empty bill code, isFileCached, courier
     * company, then already-scanned records. The first failure sets false, usually after a
     * startSession message. Only an item that passes them all gets the result of saveImages.
     */
    public final LiveData<Boolean> checkItemAsync(Fragment fragment, CombineScan item) {
        LiveData<Boolean> liveData = this.appManager.getKit().toLiveData(() -> {
            if (item.isDirty()) {
                SmsRecord sms = item.getLocation();
                // A dirty item needs an SMS template on its location before the scan can go on.
                if (sms == null || sms.getTemplateSource() == null) {
                    if (!AppExtKt.isStarted(fragment)) return false;
                    // runTask waits until blockingResult gets a value from the dialog or from the
                    // template picker's callback; that value is cast to Boolean below.
                    Object syncTask = this.appManager.getKit().<Boolean>runTask((blockingResult) -> {
                        AlertDialogFragment fragmentAlert = new AlertDialogFragment();
                        fragmentAlert.setCancelable(false);
                        // The negative button opens the template picker, and the positive button
                        // answers false.
                        return fragmentAlert.setTitle("操作提示").setMessage("已开启边扫描边发送短信开关， 请选择短信模板").setNegativeButton("前往选择", (dialog, which) -> {
                            TempManageFragment fragment2 = new TempManageFragment();
                            fragment2.setEditEnabled(true);
                            fragment2.putCallbackByUuid((it2) -> {
                                Boolean ret;
                                // A null pick means no template was chosen; any other pick is
                                // stored on the item's location and answers true.
                                if (it2 == null) {
                                    ret = false;
                                } else {
                                    SmsRecord sms2 = item.getLocation();
                                    if (sms2 != null) {
                                        sms2.setTemplateSource((SmsTemplate) it2);
                                    }
                                    ret = true;
                                }
                                blockingResult.setResult(ret);
                            }).showAsFragment();
                        }).setPositiveButton("取消", (dialog, which) -> {
                            blockingResult.setResult(false);
                        }).showAsDialogAuto();
                    });
                    if (!(Boolean) syncTask) return false;
                }
            }
            CharSequence number = item.getBillCode();
            if (number == null || number.length() == 0) {
                this.appManager.startSession("请输入单号", 200L);
                return false;
            }

            // Runs only after the empty check above, so a non-empty bill code reaches it.
            if (!AppExtKt.isFileCached(item.getBillCode())) {
                this.appManager.startSession("单号错误", 200L);
                return false;
            }
            // The resolved company is stored on the item before the support check. The check
            // rejects unless isNullOrFinished holds for that company.
            item.setItem(this.appManager.createCompanyResolver().resolveCompany(item.getBillCode()));
            if (!AppExtKt.isNullOrFinished(item.getItem())) {
                this.appManager.createSoundPlayer().playKdPpBzc();
                CourierCompany company = item.getItem();
                this.appManager.startSession("单号:" + item.getBillCode() + "为【" + (company == null ? null : company.getLabel()) + "】包裹，系统暂不支持上传", 200L);
                return false;
            }
            // A pending parent scan, or pending arrive and dispatch scans, mark the number as already scanned
            if (this.appManager.createDataManager().loadRelated(item)) {
                // loadRelated must return true before parent, arrive and dispatch scans are
                // checked.
                BaseScanRecord sr = item.getParentScan();
                if (sr != null && sr.isPending()) {
                    this.appManager.createSoundPlayer().playDhCf();
                    this.appManager.startSession("单号重复:" + item.getBillCode() + "已做" + item.getScanType().getLabel() + "扫描", 200L);
                    return false;
                }
                sr = item.getArriveScan();
                if (sr != null && sr.isPending()) {
                    sr = item.getDispatchScan();
                    if (sr != null && sr.isPending()) {
                        this.appManager.createSoundPlayer().playDhCf();
                        this.appManager.startSession("单号重复:" + item.getBillCode() + "已做" + item.getScanType().getLabel() + "扫描", 200L);
                        return false;
                    }
                }
            }
            // Everything passed, so the item's images decide the result.
            return item.saveImages();
        });
        return liveData;
    }

    /**
     * Returns a fresh LiveData filled by postValue. A clean item gets true at once, while a dirty
     * one waits for a dialog's answer.
     */
    public final LiveData<Boolean> startScanFlow(Fragment fragment, CombineScan item) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        if (item.isDirty()) {
            WaybillDetail waybill = item.getBatch();
            // A missing batch counts as not empty, so the preview path is taken.
            boolean empty = (waybill == null ? false : waybill.isSmsVolumeEmpty());
            if (empty) {
                new SmsBalanceFragment().addCallback((it) -> {
                    // Only an explicit TRUE from the balance dialog clears dirty; whatever the
                    // dialog answered is posted.
                    if (Boolean.TRUE.equals(it)) {
                        item.setDirty(false);
                    }
                    liveData.postValue((Boolean) it);
                }).showAsDialog(fragment.getActivity());
            } else {
                this.appManager.trackEvent("扫描");
                // A count of zero plays playSmCg, any other count plays playBeep.
                if (item.getCount() == 0) {
                    this.appManager.createSoundPlayer().playSmCg();
                } else {
                    this.appManager.createSoundPlayer().playBeep();
                }
                ScanPreviewFragment preview = new ScanPreviewFragment();
                preview.setViewModel(item);
                preview.addCallback((result) -> liveData.postValue((Boolean) result));
                preview.showAsDialog(fragment.getActivity());
            }
        } else {
            liveData.postValue(true);
        }
        return liveData;
    }

    /**
     * Each call makes a new LiveData for the caller, set from observers on the fragment, so
     * results only arrive while the fragment's lifecycle allows.
     */
    public final LiveData<Boolean> scanItem(Fragment fragment, CombineScan item) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        checkItemAsync(fragment, item).observe(fragment, (result) -> {
            if (Boolean.TRUE.equals(result)) {
                // A non-TRUE status, null included, ends the chain with false.
                this.appManager.createScanResultHandler().queryRecordStatus(fragment, item, (it) -> {
                    if (!Boolean.TRUE.equals(it)) {
                        liveData.setValue(false);
                        return Unit.INSTANCE;
                    }
                    fetchItemDetail(liveData, fragment, item);
                    return Unit.INSTANCE;
                });
            } else {
                liveData.setValue(false);
            }
        });
        return liveData;
    }

    /**
     * getArriveAgain picks the path. When it is false, a pending dispatch scan on an arrived batch
     * is a duplicate, and a passed scan flow goes to saveScanRecord. When it is true, no duplicate
     * check runs and the item is saved as is through saveItemRecord.
     */
    private final void fetchItemDetail(MutableLiveData<Boolean> liveData, Fragment fragment, CombineScan item) {
        if (!this.appManager.getUserInfo().getArriveAgain()) {
            WaybillDetail waybill = item.getBatch();
            // The duplicate check needs both a batch marked as arrived and a pending dispatch
            // scan; either missing lets the scan flow start.
            if (waybill != null && Boolean.TRUE.equals(waybill.getHasArrive())) {
                BaseScanRecord dispatchScan = item.getDispatchScan();
                if (dispatchScan != null && dispatchScan.isPending()) {
                    this.appManager.createSoundPlayer().playDhCf();
                    this.appManager.startSession("单号重复:" + item.getBillCode() + "已做派件扫描", 200L);
                    liveData.setValue(false);
                    return;
                }
            }
            startScanFlow(fragment, item).observe(fragment, (scanOk) -> {
                if (!Boolean.TRUE.equals(scanOk)) {
                    liveData.setValue(false);
                    return;
                }
                saveScanRecord(liveData, fragment, item);
            });
        } else {
            startScanFlow(fragment, item).observe(fragment, (scanOk) -> {
                if (!Boolean.TRUE.equals(scanOk)) {
                    liveData.setValue(false);
                    return;
                }
                saveItemRecord(liveData, fragment, item);
            });
        }
    }

    /**
     * The upload result is set on liveData as it comes.
     */
    private final void saveItemRecord(MutableLiveData<Boolean> liveData, Fragment fragment, CombineScan item) {
        Function1<Boolean, Unit> callback = (result) -> {
            liveData.setValue(result);
            return Unit.INSTANCE;
        };
        this.appManager.createDataManager().saveAndUpload(fragment, item, callback);
    }

    /**
     * For a batch already marked as arrived, the record saved and uploaded is
     * item.toDispatchScan() in place of the item itself; the upload result is set on liveData in
     * both cases.
     */
    private final void saveScanRecord(MutableLiveData<Boolean> liveData, Fragment fragment, CombineScan item) {
        DataManager settingsHelper = this.appManager.createDataManager();
        BaseScanRecord record = item;
        WaybillDetail waybill = item.getBatch();
        Function1<Boolean, Unit> callback;
        if (waybill != null && Boolean.TRUE.equals(waybill.getHasArrive())) {
            record = item.toDispatchScan();
            callback = (result) -> {
                liveData.setValue(result);
                return Unit.INSTANCE;
            };
        } else {
            callback = (result) -> {
                liveData.setValue(result);
                return Unit.INSTANCE;
            };
        }
        settingsHelper.saveAndUpload(fragment, record, callback);
    }

    public ScanController2(AppManager appManager) {
        super();
        this.appManager = appManager;
    }
}
