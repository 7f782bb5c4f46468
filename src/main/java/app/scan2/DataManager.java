/*
 * Provides local database operations for scan records: expiry cleanup, deletion behind a
 * confirmation dialog, lookups by bill code or recent time, saving, and batch upload with a retry
 * prompt. Dialog buttons and background tasks call static helpers that take the DataManager as
 * their first argument, and results come back through a LiveData or a Boolean callback. Deletion
 * runs confirmDelete, then onConfirmDelete, then deleteAndNotify on the thread kit, which posts
 * deleteItem's result. Upload runs uploadList, then filterUploadable through the kit's toLiveData,
 * then onUploadResult, which reports success or offers onRetryUpload for the remaining records or
 * onUploadCancelled.
 */
package app.scan2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gp.android.prirobex.core.AppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import app.model.SmsRecord;

import app.scan.model.ArriveScan;
import app.scan.model.BaseScanRecord;
import app.scan.model.CombineScan;
import app.scan.model.DispatchScan;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class DataManager {
    public final AppManager appManager;

    public DataManager(AppManager appManager) {
        Intrinsics.checkNotNullParameter(appManager, "appManager");
        this.appManager = appManager;
    }

    /**
     * 清理15天以前数据
     */
    public final void clearExpired() {
        // The cutoff is the start of today minus 15 days. For example, a call at any hour on the
        // 20th deletes rows whose column_time is before 00:00 on the 5th. The bitmap cache then
        // prunes old files using its own default for the first argument.
        long time = DateTime.now().withTimeAtStartOfDay().minusDays(15).getMillis();
        appManager.getDatabase().delete("column_time <?", time);
        BitmapCache.deleteOldFiles$default(appManager.createBitmapCache(), 0, 1, null);
    }

    /**
     * 删除扫描数据
     */
    public final boolean deleteItem(BaseScanRecord<?> item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // 已有本地记录，直接按记录删除
        if (item.getLocalId() != 0) {
            return appManager.getDatabase().delete("column_id = ?", item.getLocalId());
        }
        // For a combined scan without a local id, the second arrive scan's guid is used before the
        // second dispatch scan's. The combined record's own guid is used only when neither exists.
        if (item instanceof CombineScan && ((CombineScan) item).getSecondArriveScan() != null) {
            return appManager.getDatabase().delete(((CombineScan) item).getSecondArriveScan().queryByScanGuid());
        } else if (item instanceof CombineScan && ((CombineScan) item).getSecondDispatchScan() != null) {
            return appManager.getDatabase().delete(((CombineScan) item).getSecondDispatchScan().queryByScanGuid());
        } else {
            return appManager.getDatabase().delete(item.queryByScanGuid());
        }
    }

    /**
     * 确认删除
     */
    public final LiveData<Boolean> confirmDelete(Fragment fragment, BaseScanRecord<?> item) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(item, "item");
        // Receives false from the negative button, or deleteItem's result after the positive
        // button. The dialog is not cancelable, so it is answered through these buttons.
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        final SubmitDialogs helper = appManager.createSubmitDialogs();
        final AlertDialog.Builder builder = helper.newFragmentDialogBuilder(fragment);
        builder.setTitle("\u5220\u9664\u6570\u636E").setCancelable(false).setMessage("\u662F\u5426\u786E\u5B9A\u5220\u9664\u5355\u53F7\uFF1A" + item.getBillCode() + "\uFF1F");
        builder.setPositiveButton("\u786E\u5B9A", (dialog, which) -> DataManager.onConfirmDelete(this, item, liveData, dialog, which));
        builder.setNegativeButton("\u53D6\u6D88", (dialog, which) -> DataManager.onCancelDelete(liveData, dialog, which));
        builder.show();
        helper.saveRecordTime();
        return liveData;
    }

    /**
     * 更新扫描时间
     */
    public final void updateTimestamp(BaseScanRecord<?> item, DateTime time) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (time == null) {
            return;
        }
        // 相差超过2分钟才更新时间
        if (Math.abs(item.getScanTime().getMillis() - time.getMillis()) > 2 * 60 * 1000L) {
            item.setScanTime(time);
        }
    }

    /**
     * 按单号查询待处理记录
     */
    public final BaseScanRecord<?> findByKey(BaseScanRecord<?> item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // A null or empty bill code returns null without querying the database.
        if (item.getBillCode() == null || (item.getBillCode().length() == 0)) {
            return null;
        }
        // 查询数据库是否存在运单号一样的
        String condition = item.queryPendingByBillCode(item.getBillCode());
        // item serves as the query template. A result that is not a BaseScanRecord is treated as
        // not found.
        Object queryValue = appManager.getDatabase().queryValue(item, condition);
        // 有则转化为匹对数据
        if (queryValue instanceof BaseScanRecord) {
            return (BaseScanRecord<?>) queryValue;
        }
        return null;
    }

    /**
     * 加载派合扫描
     */
    public final boolean loadRelated(CombineScan item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // 查询是否存在待匹对的记录
        final CombineScan parentValue = appManager.getDatabase().queryValue(item, item.queryByBillCode());
        if (parentValue != null) {
            item.setParentScan(parentValue);
        }
        // 查询匹对的提件
        final ArriveScan arriveTemp = new ArriveScan();
        arriveTemp.setBillCode(item.getBillCode());
        final ArriveScan arriveScan = appManager.getDatabase().queryValue(arriveTemp, arriveTemp.queryByBillCode());
        item.setCompleted(arriveScan instanceof BaseScanRecord);
        item.setArriveScan(arriveScan);
        // 查询匹对的派件
        final DispatchScan dispatchTemp = new DispatchScan();
        dispatchTemp.setBillCode(item.getBillCode());
        final DispatchScan dispatchScan = appManager.getDatabase().queryValue(dispatchTemp, dispatchTemp.queryByBillCode());
        item.setPending(dispatchScan instanceof BaseScanRecord);
        item.setDispatchScan(dispatchScan);
        // True when a parent exists, or when both an arrive scan and a dispatch scan were found;
        // only one of the two gives false.
        return item.getParentScan() != null ||
                (item.getArriveScan() != null && item.getDispatchScan() != null);
    }

    /**
     * 查找是否存在数据
     */
    public final BaseScanRecord<?> findItem(BaseScanRecord<?> item) {
        Intrinsics.checkNotNullParameter(item, "item");
        final Object queryValue = appManager.getDatabase().queryValue(item, item.queryByBillCode());
        // 有则转化为匹对数据
        if (queryValue instanceof BaseScanRecord) {
            return (BaseScanRecord<?>) queryValue;
        }
        return null;
    }

    /**
     * 查询最近若干分钟内的数据
     */
    public final List<BaseScanRecord<?>> findRecent(BaseScanRecord<?> item, long minutes) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The window start is in epoch ms, e.g. minutes = 5 gives now minus 300000 ms. Rows that
        // are not BaseScanRecord are dropped from the result.
        long time = System.currentTimeMillis() - minutes * 60 * 1000;
        final Iterable<?> records = appManager.getDatabase().queryValues(item, item.queryAfterTime(time));
        Intrinsics.checkNotNullExpressionValue(records, "appManager.getDatabase().qu\u2026tem.queryByMinTime(time))");
        final List<BaseScanRecord<?>> result = new ArrayList<>();
        for (Object record : records) {
            if (record instanceof BaseScanRecord) {
                result.add((BaseScanRecord<?>) record);
            }
        }
        return result;
    }

    /**
     * 保存数据到数据库中
     */
    public final <T> boolean saveItem(BaseScanRecord<T> item) {
        Intrinsics.checkNotNullParameter(item, "item");
        final Map<?, ?> save = appManager.getDatabase().saveAll(item);
        Intrinsics.checkNotNullExpressionValue(save, "appManager.getDatabase().save(item)");
        // saveAll returning an empty map counts as a failed save.
        return !save.isEmpty();
    }

    /**
     * 添加到上传队列
     */
    public final <T> void saveAndUpload(Fragment fragment, BaseScanRecord<T> item, Function1<? super Boolean, Unit> block) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(block, "block");
        boolean flag = false;
        // 保存到数据库成功
        if (saveItem(item)) {
            // A dirty record queues its SmsRecord for upload. Any other record is counted with
            // trackEvent and plays a sound instead.
            if (item.isDirty()) {
                final SmsRecord location = item.getLocation();
                if (location != null) {
                    location.loadTemplateParams();
                    final String accountId = appManager.getUserInfo().getNumSelectData().getFullId();
                    final String currentId = !(item.getLocation() == null ||
                            item.getLocation().getSequence() == null) ? item.getLocation().getSequence().getFullId() : null;
                    // When the record's sequence id equals the account's current selection, the
                    // account's selection is advanced with nextId.
                    if (Intrinsics.areEqual(accountId, currentId)) {
                        appManager.getUserInfo().getNumSelectData().nextId();
                    }
                    // 直接添加到上传队列中
                    final String serialNumber = !(item.getLocation() == null ||
                            item.getLocation().getSequence() == null) ? item.getLocation().getSequence().getFullId() : null;
                    // The serial number is read from the record's sequence again after the
                    // possible nextId call; a missing location or sequence gives an empty string.
                    location.setSerialNumber(serialNumber == null ? "" : serialNumber);
                    location.setStatus("STATUS_PENDING");
                    // 保存到上传队列中
                    appManager.getDatabase().saveAll(item.getLocation());
                }
            } else {
                // 统计总数
                appManager.trackEvent("\u626B\u63CF");
                // A count of 0 plays playSmCg; any other count plays playBeep.
                if (item.getCount() == 0) {
                    appManager.createSoundPlayer().playSmCg();
                } else {
                    appManager.createSoundPlayer().playBeep();
                }
            }
            flag = true;
        }
        // block receives false only when saveItem failed. A dirty record with no location still
        // reports true.
        block.invoke(flag);
    }

    /**
     * 上传数据列表
     */
    public final <T> void uploadList(Fragment fragment, List<? extends BaseScanRecord<T>> dataList,
                                     Function1<? super Boolean, Unit> block) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(dataList, "dataList");
        Intrinsics.checkNotNullParameter(block, "block");
        // onUploadResult calls refreshData on a SubmitDialogs before it reports success or offers
        // a retry.
        appManager.createSubmitDialogs().sendToBackend(fragment.getActivity(), "\u4E0A\u4F20\u4E2D...", false);
        // 开始上传
        appManager.getKit().toLiveData(() -> DataManager.filterUploadable(this, dataList))
                .observe(fragment, uploadResult -> DataManager.onUploadResult(this, fragment, block,
                        dataList, uploadResult));
    }

    public static void onConfirmDelete(DataManager this$0, BaseScanRecord<?> item, MutableLiveData liveData,
                                       DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(liveData, "$liveData");
        // The delete is handed to the thread kit's executor rather than run in the button
        // callback. That is why deleteAndNotify uses postValue, which accepts calls from any
        // thread.
        this$0.appManager.getKit().getThreadKit().execute(
                () -> DataManager.deleteAndNotify(this$0, item, liveData));
    }

    public static void deleteAndNotify(DataManager this$0, BaseScanRecord<?> item,
                                       MutableLiveData liveData) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(liveData, "$liveData");
        liveData.postValue(this$0.deleteItem(item));
    }

    public static void onCancelDelete(MutableLiveData liveData, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(liveData, "$liveData");
        // Dialog button listeners run on the main thread, so setValue can be used here.
        liveData.setValue(false);
    }

    /**
     * 使用默认时间范围（5分钟）查询最近数据
     */
    public static List findRecent$default(DataManager manager, BaseScanRecord item, long minutes, int mask,
                                          Object marker) {
        // Default-argument entry point: when bit 2 of mask is set, minutes was omitted and 5 is
        // used.
        return manager.findRecent(item, (mask & 2) != 0 ? 5L : minutes);
    }

    public static void onUploadResult(DataManager this$0, Fragment fragment,
                                      Function1<? super Boolean, Unit> block, List dataList,
                                      List uploadResult) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(fragment, "$fragment");
        Intrinsics.checkNotNullParameter(block, "$block");
        Intrinsics.checkNotNullParameter(dataList, "$dataList");
        this$0.appManager.createSubmitDialogs().refreshData();
        // 上传失败，并重试
        if (uploadResult != null && !uploadResult.isEmpty()) {
            // 创建提示弹窗
            final AlertDialog.Builder dialog = this$0.appManager.createSubmitDialogs().newFragmentDialogBuilder(fragment);
            dialog.setCancelable(false);
            final String message;
            // A single-record upload shows that record's error message after the prompt. A batch
            // shows how many records failed, e.g. 3 failed out of 10 puts "3" before the prompt
            // text.
            if (dataList.size() == 1) {
                final BaseScanRecord<?> first = (BaseScanRecord<?>) CollectionsKt.firstOrNull(dataList);
                final String errorMessage = first == null ? null : first.getErrorMessage();
                message = "\u6570\u636E\u4E0A\u4F20\u5931\u8D25\uFF0C\u662F\u5426\u91CD\u8BD5\uFF1F\n" +
                        (errorMessage == null ? "" : errorMessage);
            } else {
                message = uploadResult.size() + "\u6761\u6570\u636E\u4E0A\u4F20\u5931\u8D25\uFF0C\u662F\u5426\u91CD\u8BD5\uFF1F";
            }
            dialog.setMessage(message);
            // Retry re-uploads only the remaining records with the same block, so the prompt
            // repeats until nothing remains or the user closes it.
            dialog.setPositiveButton("\u91CD\u8BD5", (dialog1, which) -> DataManager.onRetryUpload(
                    this$0, fragment, uploadResult, block, dialog1, which));
            dialog.setNegativeButton("\u5173\u95ED", (dialog1, which) -> DataManager.onUploadCancelled(
                    block, dialog1, which));
            dialog.show();
        } else {
            block.invoke(true);
        }
    }

    public static void onRetryUpload(DataManager this$0, Fragment fragment, List retryList,
                                     Function1<? super Boolean, Unit> block, DialogInterface dialog,
                                     int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(fragment, "$fragment");
        Intrinsics.checkNotNullParameter(block, "$block");
        // 重新上传
        Intrinsics.checkNotNullExpressionValue(retryList, "retryList");
        this$0.uploadList(fragment, retryList, block);
    }

    public static void onUploadCancelled(Function1<? super Boolean, Unit> block, DialogInterface dialog,
                                         int which) {
        Intrinsics.checkNotNullParameter(block, "$block");
        // 上传取消
        block.invoke(false);
    }

    public static List filterUploadable(DataManager this$0, List dataList) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(dataList, "$dataList");
        // When uploadBatch returns true, nothing is returned for retry. Otherwise the result keeps
        // each record that is not marked uploaded and whose error flag is null or any value other
        // than 8.
        if (this$0.appManager.getSession().uploadBatch(dataList)) {
            return CollectionsKt.emptyList();
        }
        // 只保留未上传且错误标记不为8的数据
        final List result = new ArrayList<>();
        for (Object record : dataList) {
            final BaseScanRecord item = (BaseScanRecord) record;
            final Integer errorFlag = item.getErrorFlag();
            if (!item.isUploaded() && (errorFlag == null || errorFlag != 8)) {
                result.add(record);
            }
        }
        return result;
    }
}
