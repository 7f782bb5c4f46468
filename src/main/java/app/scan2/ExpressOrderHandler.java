/*
 * Runs the sign-for scan flow for single SignRecords and batches of them, and reports each outcome
 * as a Boolean LiveData. For one item, processItem runs as a kit task that does the template, bill
 * code, signer, company and duplicate checks and then saves images; the scan result handler's
 * record-status query follows, then checkAndUpdateItem, then SmsSendCallback continues with
 * queryScanStatus, sendSms and syncItemAsync. A batch is filtered in submitBatch, may pass through
 * an intercept dialog, and is uploaded under one signer by sendBatchSms. Steps share state through
 * the SignRecord: flags and the resolved company set in one step are read by a later one.
 */
package app.scan2;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.base.AlertDialogFragment;
import app.ext.AppExtKt;
import app.ext.AppSettings;
import app.kit.BlockingResult;
import app.model.SmsRecord;
import app.model.SmsTemplate;
import app.scan.model.ArriveScan;
import app.scan.model.BaseScanRecord;
import app.scan.model.CombineScan;
import app.scan.model.DispatchScan;
import app.scan.model.SignManRecord;
import app.scan.model.SignRecord;
import app.sign.SignManFragment;
import app.sms.ScanPreviewFragment;
import app.sms.SmsBalanceFragment;
import app.sms2.TempManageFragment;
import app.waybill.WaybillDetail;
import com.gp.android.prirobex.core.AppManager;
import courier.CourierCompany;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 快递扫码处理器。
 * 负责条码解析、订单验证、签收逻辑和短信发送。
 */
public final class ExpressOrderHandler {

    /**
     * Most collaborators are created from this manager at the point of use. processItem also
     * reaches the data manager through AppManager.Companion.requireInstance().
     */
    public final AppManager appManager;

    /**
     * 构造函数。
     *
     * @param appManager 应用管理器
     */
    public ExpressOrderHandler(AppManager appManager) {
        Intrinsics.checkNotNullParameter(appManager, "appManager");
        this.appManager = appManager;
    }

    // region Public Methods

    /**
     * 提交单个签收记录。
     * 执行完整的签收流程，包括验证、保存、上传和短信发送。
     *
     * @param fragment 调用者 Fragment
     * @param item 签收记录
     * @return 处理结果 LiveData
     */
    public LiveData<Boolean> submitItem(Fragment fragment, SignRecord item) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(item, "item");

        // This LiveData receives FALSE from whichever stage declines, or the save-and-upload
        // result from the end of SmsSendCallback.
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // processItem runs as a kit task through processItemAsync. Its Boolean arrives here under
        // the fragment's lifecycle and decides whether the record-status query starts.
        processItemAsync(fragment, item).observe(fragment, (result) -> {
            handleRepeatCheck(liveData, this, fragment, item, result);
        });
        return liveData;
    }

    /**
     * 批量提交签收记录。
     * 执行批量签收流程，包括批量验证、保存和发送。
     *
     * @param fragment 调用者 Fragment
     * @param receiverName 收件人姓名
     * @param dataList 签收记录列表
     * @return 处理结果 LiveData
     */
    public LiveData<Boolean> submitBatch(
            final Fragment fragment,
            String receiverName,
            @NonNull final List<SignRecord> dataList) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(dataList, "dataList");

        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // A null or empty signer stops the batch before any filtering, and the caller still gets a
        // LiveData that already holds FALSE.
        if (receiverName == null || receiverName.length() == 0) {
            appManager.startSession("请输入签收人", 200L);
            liveData.setValue(Boolean.FALSE);
            return liveData;
        } else {
            // nonSendItems collects records where hasItems() is false or hasActiveBatch() is true.
            // Only its size and whether it is empty are used below.
            List<SignRecord> nonSendItems = new ArrayList();
            List<SignRecord> itemList = dataList;
            Iterator<SignRecord> iterator = itemList.iterator();
            while (iterator.hasNext()) {
                SignRecord object = iterator.next();
                SignRecord pitem = (SignRecord) object;
                if ((!pitem.hasItems() || pitem.hasActiveBatch()) ? true : false) {
                    nonSendItems.add(object);
                }
            }

            // sendItems is filtered separately by isMultiItem(), so a record can be in both lists
            // or in neither. Only sendItems is uploaded.
            List<SignRecord> sendItems = new ArrayList();
            List<SignRecord> list = dataList;
            Iterator<SignRecord> it = list.iterator();
            while (it.hasNext()) {
                SignRecord object = it.next();
                SignRecord pitem = (SignRecord) object;
                if (pitem.isMultiItem()) {
                    sendItems.add(object);
                }
            }

            // The intercept dialog appears when at least one record is outside nonSendItems.
            // Example: 3 records with 1 in nonSendItems gives 1 < 3, so the dialog shows with
            // isUnPrinted false. With all 3 in nonSendItems, or with an empty dataList (0 < 0),
            // the upload starts directly.
            if (nonSendItems.size() < dataList.size()) {
                boolean isUnPrinted = nonSendItems.isEmpty();

                // isUnPrinted is true only when no record landed in nonSendItems.
                LiveData<Boolean> liveData2 = appManager.createSubmitDialogs().showInterceptDialog(fragment, isUnPrinted);
                // onSendConfirmed uploads sendItems only on TRUE; any other answer sets FALSE on
                // the returned liveData.
                liveData2.observe(fragment, (result) -> {
                    onSendConfirmed(this, fragment, receiverName, sendItems, liveData, result);
                });

                return liveData;
            } else {
                // On this path the caller receives sendBatchSms's own LiveData, not the one
                // created above.
                return sendBatchSms(fragment, receiverName, sendItems);
            }
        }
    }

    // endregion Public Methods

    // region Private Methods - Item Processing

    public static void notifyResult(Function1 after, Boolean result) {
        // Relays the arrive/dispatch check dialog's answer to checkAndUpdateItem's callback
        // unchanged.
        Intrinsics.checkNotNullParameter(after, "$after");
        after.invoke(result);
    }

    /**
     * Returns TRUE only when the item passes every check and saveImages() succeeds. Each rejection
     * returns FALSE, most of them after a session message or a dialog.
     */
    public static Boolean processItem(SignRecord item, Fragment fragment, ExpressOrderHandler self) throws InterruptedException {
        String errorMessage = null;
        // The loop body runs once. Every path returns except the empty-signer case, which breaks
        // out so errorMessage is shown at the end.
        do {
            // A dirty item whose SMS record has no template must get one before scanning
            // continues. If a template is already set, this block is skipped.
            if (item.isDirty()) {
                SmsRecord sms = item.getLocation();
                boolean hasTemplate = (sms != null ? sms.getTemplateSource() : null) != null;

                if (!hasTemplate) {
                    // The template dialog needs a started fragment; without one, processing stops
                    // with FALSE.
                    if (!AppExtKt.isStarted(fragment)) {
                        return Boolean.FALSE;
                    }

                    // runTask shows the template dialog and its result is cast to Boolean. The
                    // callbacks below set the blocking result to TRUE only after a template was
                    // chosen and stored on the SMS record.
                    Object dialogResult = self.appManager.getKit().runTask(blockingResult -> showTemplateDialog(item, blockingResult));
                    Intrinsics.checkNotNullExpressionValue(dialogResult, "appManager.kit().syncTas\u2026ialog()\n                }");
                    boolean hasReceiveTemplate = (Boolean) dialogResult;

                    if (!hasReceiveTemplate) {
                        return Boolean.FALSE;
                    }
                }
            }

            // hasValidNumber is true when the bill code is null or empty, which leads to the
            // enter-number message.
            boolean hasValidNumber = item.getBillCode() != null && item.getBillCode().length() != 0 ? false : true;

            if (hasValidNumber) {
                self.appManager.startSession("请输入单号", 200L);
            } else if (!AppExtKt.isFileCached(item.getBillCode())) {
                self.appManager.startSession("单号错误", 200L);
            } else {
                // A null or empty signer is the only case that leaves the loop by break.
                boolean isInvalidSigner = item.getSigner() != null && item.getSigner().length() != 0 ? false : true;

                if (isInvalidSigner) {
                    errorMessage = "请输入签收人";
                    break;
                }

                // A signer for which the keyword syncer reports a match stops processing. The
                // message string is passed to that matchKeyword call.
                if (!self.isSafeReceiverName(item.getSigner())) {
                    return Boolean.FALSE;
                }

                // The resolved company is stored on the item before the checks below and stays set
                // even when they reject the item. sendSms reads it later.
                item.setItem(self.appManager.createCompanyResolver().resolveCompany(item.getBillCode()));
                // TianTian codes are recognised but rejected with an explanatory message.
                if (item.getItem() == CourierCompany.TianTian) {
                    self.appManager.startSession("单号:" + item.getBillCode() + "为【" + (item.getItem() != null ? item.getItem().getLabel() : null) + "】包裹，暂不支持天天快递签收扫描，功能开发中，敬请期待！", 200L);
                } else if (AppExtKt.isNullOrFinished(item.getItem())) {
                    AppManager.Companion companion = AppManager.Companion;
                    // A non-null match from findItem marks the item as a duplicate of an existing
                    // scan record.
                    BaseScanRecord itemId = companion.requireInstance().createDataManager().findItem(item);

                    if (itemId != null) {
                        self.appManager.createSoundPlayer().playDhCf();
                        // A pending duplicate is rejected outright, and the message names the
                        // item's scan type.
                        if (itemId.isPending()) {
                            self.appManager.startSession("单号重复:" + item.getBillCode() + "已做" + item.getScanType().getLabel() + "扫描", 200L);
                            return Boolean.FALSE;
                        }

                        // With getCount() == 2, a non-pending duplicate is refused without
                        // offering to delete the existing record.
                        if (item.getCount() == 2) {
                            return Boolean.FALSE;
                        }

                        // The delete confirmation is posted through the thread kit. This thread
                        // then waits on the latch until onRepeatDeleteConfirmed stores the answer
                        // in isRepeatDelete and counts down.
                        CountDownLatch cdl = new CountDownLatch(1);
                        Ref.BooleanRef isRepeatDelete = new Ref.BooleanRef();
                        self.appManager.getKit().getThreadKit().post(() -> confirmRepeatDelete(self, fragment, itemId, isRepeatDelete, cdl));
                        cdl.await();
                        if (!isRepeatDelete.element) {
                            return Boolean.FALSE;
                        }

                        // The existing record is deleted only after a confirmed TRUE.
                        companion.requireInstance().createDataManager().deleteItem(itemId);
                    }

                    // Images are saved after any duplicate deletion, so a failed save still
                    // returns FALSE with the old record already gone.
                    if (!item.saveImages()) {
                        return Boolean.FALSE;
                    }

                    return Boolean.TRUE;
                } else {
                    self.appManager.createSoundPlayer().playKdPpBzc();
                    self.appManager.startSession("单号:" + item.getBillCode() + "为【" + (item.getItem() != null ? item.getItem().getLabel() : null) + "】包裹，系统暂不支持上传", 200L);
                }
            }

            // Reached after the empty-code, bad-code, TianTian and unsupported-company messages.
            return Boolean.FALSE;
        } while (true);

        // Only the empty-signer break reaches this point.
        self.appManager.startSession(errorMessage, 200L);
        return Boolean.FALSE;
    }

    /**
     * setCancelable(false) means the dialog can only be left through its buttons, and those
     * buttons are what settle blockingResult. The negative button opens template management; the
     * positive button settles FALSE.
     */
    public static Object showTemplateDialog(SignRecord item, BlockingResult blockingResult) {
        Intrinsics.checkNotNullParameter(item, "$item");
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setCancelable(false);

        return dialog
                .setTitle("操作提示")
                .setMessage("已开启边扫描边发送短信开关， 请选择短信模板")
                .setNegativeButton("前往选择", (dialogInterface, i) -> {
                    onTemplateSelected(blockingResult, item, dialogInterface, i);
                })
                .setPositiveButton("取消", (dialogInterface, i) -> {
                    onTemplateCancelled(blockingResult, dialogInterface, i);
                })
                .showAsDialogAuto();
    }

    /**
     * Opens the template manager with editing enabled. The blocking result is set only when the
     * manager calls back into onTemplateChosen.
     */
    public static void onTemplateSelected(BlockingResult blockingResult, SignRecord item, DialogInterface dialogInterface, int i) {
        TempManageFragment fragment = new TempManageFragment();
        fragment.setEditEnabled(true);

        fragment.putCallbackByUuid(template -> {
            onTemplateChosen(blockingResult, item, template);
        }).showAsFragment();
    }

    public static void onTemplateChosen(BlockingResult blockingResult, SignRecord item, Object template) {
        Intrinsics.checkNotNullParameter(item, "$item");

        Boolean result;
        // A null choice counts as no template and gives FALSE.
        if (template == null) {
            result = Boolean.FALSE;
        } else {
            SmsRecord sms = item.getLocation();
            // If the item has no SMS record, the template is not stored anywhere, but the result
            // is still TRUE.
            if (sms != null) {
                sms.setTemplateSource((SmsTemplate) template);
            }

            result = Boolean.TRUE;
        }

        blockingResult.setResult(result);
    }

    public static void onTemplateCancelled(BlockingResult blockingResult, DialogInterface dialogInterface, int i) {
        blockingResult.setResult(Boolean.FALSE);
    }

    public static void confirmRepeatDelete(
            ExpressOrderHandler self,
            Fragment fragment,
            BaseScanRecord record,
            Ref.BooleanRef isRepeatDelete,
            CountDownLatch cdl) {
        Intrinsics.checkNotNullParameter(self, "this$0");
        Intrinsics.checkNotNullParameter(fragment, "$fragment");
        Intrinsics.checkNotNullParameter(isRepeatDelete, "$isRepeatDelete");
        Intrinsics.checkNotNullParameter(cdl, "$cdl");

        Observer<Boolean> deleteObserver = (result) -> {
            onRepeatDeleteConfirmed(isRepeatDelete, cdl, result);
        };

        // The observer is attached to the fragment, and its answer is what releases the latch that
        // processItem waits on.
        self.appManager.createSubmitDialogs().showDeleteConfirm(fragment, record).observe(fragment, deleteObserver);
    }

    public static void onRepeatDeleteConfirmed(Ref.BooleanRef isRepeatDelete, CountDownLatch cdl, Boolean result) {
        Intrinsics.checkNotNullParameter(isRepeatDelete, "$isRepeatDelete");
        Intrinsics.checkNotNullParameter(cdl, "$cdl");
        // Anything other than TRUE, including null, counts as declining the deletion. countDown
        // comes after the assignment, so the waiting thread sees the answer.
        isRepeatDelete.element = Intrinsics.areEqual(result, Boolean.TRUE);
        cdl.countDown();
    }

    // endregion Private Methods - Item Processing

    // region Private Methods - Callbacks

    public static void postResult(SignRecord item, MutableLiveData<Boolean> liveData, Boolean result) {
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(liveData, "$liveData");

        // TRUE from the balance dialog clears the dirty flag, so a later queryScanStatus posts
        // TRUE without showing either dialog.
        if (Intrinsics.areEqual(result, Boolean.TRUE)) {
            item.setDirty(false);
        }
        liveData.postValue(result);
    }

    public static void postLiveResult(MutableLiveData<Boolean> liveData, Boolean it) {
        Intrinsics.checkNotNullParameter(liveData, "$liveData");
        liveData.postValue(it);
    }

    public static void onCourierSelected(Function1 callback, Object selected) {
        Intrinsics.checkNotNullParameter(callback, "$callback");
        // Any selection that is not a SignManRecord, including null, is passed on as null.
        callback.invoke(!(selected instanceof SignManRecord) ? null : selected);
    }

    public static Boolean saveScanParts(SignRecord item, ExpressOrderHandler self) {
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(self, "this$0");

        // checkAndUpdateItem set isPrinted and isSynced from existing arrive and dispatch records.
        // So each part is saved only when no such record exists and isSigned or
        // isSignatureAttached asks for it.
        if (!item.isPrinted() && item.isSigned()) {
            self.appManager.createDataManager().saveItem(new ArriveScan().copyFrom(item));
        }

        if (!item.isSynced() && item.isSignatureAttached()) {
            self.appManager.createDataManager().saveItem(new DispatchScan().copyFrom(item));
        }

        // The result is TRUE regardless of what saveItem does.
        return Boolean.TRUE;
    }

    public static void checkItemStatic(ExpressOrderHandler self, Fragment fragment, SignRecord item, Function1 callback) {
        // These static forwarders give SmsSendCallback and the callbacks in this class access to
        // the handler's instance methods and appManager.
        self.checkAndUpdateItem(fragment, item, callback);
    }

    public static LiveData queryScanStatusStatic(ExpressOrderHandler self, Fragment fragment, SignRecord item) {
        return self.queryScanStatus(fragment, item);
    }

    public static AppManager getAppManager(ExpressOrderHandler self) {
        return self.appManager;
    }

    public static LiveData syncItemStatic(ExpressOrderHandler self, Fragment fragment, SignRecord item) {
        return self.syncItemAsync(fragment, item);
    }

    public static LiveData sendSmsStatic(ExpressOrderHandler self, Fragment fragment, SignRecord item) {
        return self.sendSms(fragment, item);
    }

    // endregion Private Methods - Callbacks

    // region Private Methods - Request Handling

    public static void handleRepeatCheck(
            MutableLiveData<Boolean> liveData,
            ExpressOrderHandler self,
            Fragment fragment,
            SignRecord item,
            Boolean result) {
        Intrinsics.checkNotNullParameter(liveData, "$liveData");
        Intrinsics.checkNotNullParameter(self, "this$0");
        Intrinsics.checkNotNullParameter(fragment, "$fragment");
        Intrinsics.checkNotNullParameter(item, "$item");

        // A processItem result other than TRUE ends the submit with FALSE.
        if (!Intrinsics.areEqual(result, Boolean.TRUE)) {
            liveData.setValue(Boolean.FALSE);
        } else {
            // confirmResult receives the record-status answer. On TRUE it runs checkAndUpdateItem
            // with SmsSendCallback as the next stage.
            Function1 confirmResult = new Function1() {
                @Override
                public Object invoke(Object value) {
                    handleResult((Boolean) value);
                    return Unit.INSTANCE;
                }

                private void handleResult(Boolean confirmed) {
                    if (!Intrinsics.areEqual(confirmed, Boolean.TRUE)) {
                        liveData.setValue(Boolean.FALSE);
                    } else {
                        ExpressOrderHandler handler = self;
                        Fragment frag = fragment;
                        SignRecord rec = item;
                        // result is TRUE in this branch, so SmsSendCallback's flag is TRUE and its
                        // final step calls syncItemAsync.
                        self.checkItemStatic(handler, frag, rec, new SmsSendCallback(liveData, self, fragment, item, result));
                    }
                }
            };
            self.appManager.createScanResultHandler().queryRecordStatus(fragment, item, confirmResult);
        }
    }

    public static void onSendConfirmed(
            ExpressOrderHandler self,
            Fragment fragment,
            String receiverName,
            List list,
            MutableLiveData<Boolean> liveData,
            Boolean result) {
        Intrinsics.checkNotNullParameter(self, "this$0");
        Intrinsics.checkNotNullParameter(fragment, "$fragment");
        Intrinsics.checkNotNullParameter(list, "$list");
        Intrinsics.checkNotNullParameter(liveData, "$liveData");

        // Only an explicit TRUE from the intercept dialog starts the upload; null or FALSE
        // finishes with FALSE.
        if (Intrinsics.areEqual(result, Boolean.TRUE)) {
            Observer<Boolean> observer = (it) -> {
                resetLiveData(liveData, it);
            };

            // resetLiveData relays the upload's LiveData value into the caller's liveData.
            self.sendBatchSms(fragment, receiverName, list).observe(fragment, observer);
        } else {
            liveData.setValue(Boolean.FALSE);
        }
    }

    public static void resetLiveData(MutableLiveData<Boolean> liveData, Boolean result) {
        Intrinsics.checkNotNullParameter(liveData, "$liveData");
        liveData.setValue(result);
    }

    // endregion Private Methods - Request Handling

    // region Internal Methods

    /**
     * 检查并更新签收记录状态。
     *
     * @param fragment 调用者 Fragment
     * @param item 签收记录
     * @param callback 结果回调
     */
    public void checkAndUpdateItem(Fragment fragment, final SignRecord item, final Function1<? super Boolean, Unit> callback) {
        // A CombineScan keyed only by bill code is checked first. If one exists, both flags are
        // set and the item passes without further lookups.
        DataManager dataManager = appManager.createDataManager();
        BaseScanRecord query = new CombineScan();
        query.setBillCode(item.getBillCode());
        Unit unit = Unit.INSTANCE;
        BaseScanRecord findRecord = dataManager.findItem(query);

        if (findRecord != null) {
            item.setPrinted(true);
            item.setSynced(true);
            callback.invoke(Boolean.TRUE);
        } else {
            // Otherwise each flag is derived separately. printed is true when an arrive scan
            // exists or the batch's getHasArrive() is TRUE; synced is derived the same way from a
            // dispatch scan or getHasDispatch(). A null batch leaves the fallback false.
            BaseScanRecord arriveRecord = this.appManager.createDataManager().findItem((new ArriveScan()).copyFrom(item));
            BaseScanRecord dispatchRecord = this.appManager.createDataManager().findItem((new DispatchScan()).copyFrom(item));
            boolean found;
            if (arriveRecord == null) {
                WaybillDetail s2Item = item.getBatch();
                found = false;
                if (s2Item != null) {
                    found = Intrinsics.areEqual(s2Item.getHasArrive(), Boolean.TRUE);
                }
            } else {
                found = true;
            }

            item.setPrinted(found);
            if (dispatchRecord == null) {
                WaybillDetail waybillDetail = item.getBatch();
                found = false;
                if (waybillDetail != null) {
                    found = Intrinsics.areEqual(waybillDetail.getHasDispatch(), Boolean.TRUE);
                }
            } else {
                found = true;
            }

            item.setSynced(found);
            // Example: an arrive scan exists but there is no dispatch scan and getHasDispatch() is
            // null. That gives printed true and synced false, so the settings decide below.
            if (item.isPrinted() && item.isSynced()) {
                callback.invoke(Boolean.TRUE);
            } else {
                AppSettings settings = this.appManager.getUserInfo();
                // With the check setting on, the arrive/dispatch dialog decides. Otherwise signed
                // and signatureAttached come from the auto-arrive and auto-dispatch settings, and
                // the item passes.
                if (settings.getCheckArriveDispatch()) {
                    Observer<Boolean> observer = (result) -> {
                        notifyResult(callback, result);
                    };
                    this.appManager.createSubmitDialogs().showDispatchCheckDialog(fragment, item).observe(fragment, observer);
                } else {
                    // saveScanParts later reads these two flags to decide which scans to save.
                    item.setSigned(settings.getS2AutoArrive());
                    item.setSignatureAttached(settings.getS2AutoDispatch());
                    callback.invoke(Boolean.TRUE);
                }
            }
        }
    }

    /**
     * 异步处理签收记录。
     *
     * @param fragment 调用者 Fragment
     * @param item 签收记录
     * @return 处理结果 LiveData
     */
    public LiveData<Boolean> processItemAsync(Fragment fragment, SignRecord item) {
        // processItem waits on runTask and on a latch, so it runs as a kit task whose return value
        // becomes this LiveData's value.
        LiveData liveData = appManager.getKit().toLiveData(() -> {
            return processItem(item, fragment, this);
        });

        Intrinsics.checkNotNullExpressionValue(liveData, "appManager.kit().executo\u2026@asyncTask true\n        }");
        return liveData;
    }

    /**
     * 查询扫描状态。
     *
     * @param fragment 调用者 Fragment
     * @param item 签收记录
     * @return 查询结果 LiveData
     */
    public LiveData<Boolean> queryScanStatus(Fragment fragment, SignRecord item) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();

        // A clean item skips both dialogs and reports TRUE through postValue, so observers receive
        // it asynchronously.
        if (item.isDirty()) {
            WaybillDetail s2Item = item.getBatch();
            boolean isVolumeEmpty = s2Item != null && s2Item.isSmsVolumeEmpty();

            // When the batch's SMS volume is empty, the balance dialog's answer becomes the
            // result, and TRUE also clears the dirty flag.
            if (isVolumeEmpty) {
                (new SmsBalanceFragment())
                        .addCallback((Boolean result) -> {
                            postResult(item, liveData, result);
                        })
                        .showAsDialog(fragment.getActivity());
            } else {
                appManager.trackEvent("扫描");

                // getCount() == 0 plays the success sound; any other count plays the beep.
                if (item.getCount() == 0) {
                    appManager.createSoundPlayer().playSmCg();
                } else {
                    appManager.createSoundPlayer().playBeep();
                }

                // The preview dialog shows this item, and its answer becomes the result unchanged.
                ScanPreviewFragment scanFragment = new ScanPreviewFragment();
                scanFragment.setViewModel(item);
                scanFragment.addCallback((Boolean result) -> {
                    postLiveResult(liveData, result);
                });
                scanFragment.showAsDialog(fragment.getActivity());
            }
        } else {
            liveData.postValue(Boolean.TRUE);
        }

        return liveData;
    }

    /**
     * 检查收件人名称是否安全。
     *
     * @param receiverName 收件人名称
     * @return 是否安全
     */
    public boolean isSafeReceiverName(String receiverName) {
        // Returns false when the keyword syncer's matchKeyword reports a match for the name.
        return !appManager.createKeywordSyncer().matchKeyword(receiverName, "签收人错误，不能有敏感词");
    }

    /**
     * 选择快递员。
     *
     * @param fragment 调用者 Fragment
     * @param callback 选择结果回调
     */
    public void selectCourier(Fragment fragment, Function1<? super SignManRecord, Unit> callback) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(callback, "callback");

        SignManFragment dialog = new SignManFragment();
        // The dialog callback goes through onCourierSelected, so callback receives either a
        // SignManRecord or null.
        dialog.putCallbackByUuid((selected) -> {
            onCourierSelected(callback, selected);
        }).showAsDialog(fragment.getActivity());
    }

    /**
     * 异步同步单件数据。
     *
     * @param fragment 调用者 Fragment
     * @param item 签收记录
     * @return 同步结果 LiveData
     */
    public LiveData<Boolean> syncItemAsync(Fragment fragment, SignRecord item) {
        // saveScanParts runs as a kit task. SmsSendCallback calls this after the upload when its
        // flag is TRUE.
        LiveData liveData = appManager.getKit().toLiveData(() -> {
            return saveScanParts(item, this);
        });

        Intrinsics.checkNotNullExpressionValue(liveData, "appManager.kit().executo\u2026@asyncTask true\n        }");
        return liveData;
    }

    /**
     * 发送短信。
     *
     * @param fragment 调用者 Fragment
     * @param item 签收记录
     * @return 发送结果 LiveData
     */
    public LiveData<Boolean> sendSms(Fragment fragment, SignRecord item) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();

        // Only YunDa items limit the signer to 7 characters, and a null signer counts as length 0.
        // Example: an 8-character signer gives 8 > 7, which shows the limit message and returns
        // FALSE without saving.
        if (item.getItem() == CourierCompany.YunDa) {
            String signer = item.getSigner();
            int signerLength = (signer == null ? "" : signer).length();
            boolean isTooLong = signerLength > 7;

            if (isTooLong) {
                String message = "单号:" + item.getBillCode() + "为【" +
                        (item.getItem() != null ? item.getItem().getLabel() : null) +
                        "】包裹，签收人长度不能超过" + 7;
                appManager.startSession(message, 200L);

                liveData.setValue(Boolean.FALSE);
                return liveData;
            }
        }

        // saveAndUpload reports through SingleSendCallback, which sets the returned LiveData to
        // the Boolean it receives.
        appManager.createDataManager().saveAndUpload(fragment, item, new SingleSendCallback(liveData));
        return liveData;
    }

    /**
     * 发送批量短信。
     *
     * @param fragment 调用者 Fragment
     * @param receiverName 收件人姓名
     * @param list 签收记录列表
     * @return 发送结果 LiveData
     */
    public LiveData<Boolean> sendBatchSms(Fragment fragment, String receiverName, List<SignRecord> list) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // A receiver name that the keyword check matches fails the whole batch before any record
        // is changed.
        if (!isSafeReceiverName(receiverName)) {
            liveData.setValue(Boolean.FALSE);
        } else {
            Iterator iterator = list.iterator();

            // Every record gets the same signer before the upload, replacing any value set per
            // item.
            while (iterator.hasNext()) {
                SignRecord s2Item = (SignRecord) iterator.next();
                s2Item.setSigner(receiverName);
            }

            // uploadList's Boolean reaches the caller through BatchSendCallback.
            appManager.createDataManager().uploadList(fragment, (List) list, new BatchSendCallback(liveData));
        }

        return liveData;
    }

    // endregion Internal Methods
}
