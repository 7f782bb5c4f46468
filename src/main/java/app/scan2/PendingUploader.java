/*
 * Syncs locally stored scan records and SMS records to the server. startUpload lets only one sync
 * run at a time through the uploading flag and runs runSync on a pool thread. runSync calls
 * uploadItem for each of the current user's five scan-type prototypes, then uploadRecords for SMS,
 * then stores the finish time and posts true to finishedState. Each upload splits records with
 * images from plain ones and writes server results back as status SQL, in one transaction for a
 * batch. uploadBatch handles an in-memory list the same way and deletes the records that report as
 * uploaded, and uploadWithDialog runs two syncs back to back behind a progress dialog.
 */
package app.scan2;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.gp.android.prirobex.core.AppManager;


import app.ext.AppExtKt;
import app.ext.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.http.ApiResponse;
import org.joda.time.DateTime;

import app.scan.model.ArriveScan;
import app.scan.model.BaseScanRecord;
import app.scan.model.CombineScan;
import app.scan.model.DispatchScan;
import app.scan.model.PhotoScan;
import app.scan.model.ProblemScan;
import app.scan.model.SignRecord;
import app.scan.model.UploadResult;

import app.model.SendResponse;
import app.model.SendResult;
import app.model.SmsRecord;

/**
 * 扫描记录、短信记录上传
 */
public final class PendingUploader {

  /**
   * Supplies settings, the HTTP client, the database, the thread kit and the cached account to
   * every method here.
   */
  public final AppManager appManager;
  /**
   * Set by startUpload's compareAndSet and cleared at the end of runSync, so only one sync runs at
   * a time.
   */
  public final AtomicBoolean uploading;
  /**
   * Every caller of startUpload gets this same instance, and it receives true after each finished
   * sync.
   */
  public final MutableLiveData<Boolean> finishedState;

  // key: userID
  public final HashMap<String, List<BaseScanRecord<?>>> itemsByUser;

  /** Time of the last finished sync, 0 before the first one. */
  public volatile long lastUpdated;


  public PendingUploader(AppManager appManager) {

    this.appManager = appManager;
    uploading = new AtomicBoolean();
    itemsByUser = new HashMap<>();

    // 注册关闭对话框监听器
    final class RegisterReceiverAction extends Lambda<Intent> implements Function0<Intent> {
      public  RegisterReceiverAction() { super(0); }

      @Override
      public final Intent invoke() {
        return getAppManager(PendingUploader.this)
                .registerReceiver(new CloseDialogReceiver(PendingUploader.this),
                        new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
      }
    }
    // Registers for ACTION_CLOSE_SYSTEM_DIALOGS, so each such broadcast starts a sync with no age
    // cutoff.
    AppExtKt.runSafely(new RegisterReceiverAction());

    finishedState = new MutableLiveData<>();
  }

  /**
   * item is a prototype that supplies the upload path, the queries and the status SQL for its
   * record type, and minutes is an age window. An empty path means the type has no endpoint, and
   * nothing is queried.
   */
  public final void uploadItem(BaseScanRecord<?> item, int minutes) {
    HttpClient httpHelper = appManager.getSettings();
    final String url = httpHelper.getScanUploadPath(item);
    if (url.length() == 0) return;

    // 获取数据，分组
    String query = minutes <= 0 ? item.getPendingQuery() :
            item.queryPending() +
            " AND column_time < '" + DateTime.now().minusMinutes(minutes).getMillis() + "'";
    // Keys are scan guids, with null mapped to "". With minutes > 0 only pending rows whose
    // column_time is before now minus that many minutes are read; for example, 30 at 10:00 selects
    // rows older than 9:30.
    LinkedHashMap<String, BaseScanRecord<?>> scanData = new LinkedHashMap<>();
    LinkedHashMap<String, BaseScanRecord<?>> imageScanData = new LinkedHashMap<>();

    // Photo records with at least one image path go to imageScanData. Photos without images and
    // all other records go to scanData. A repeated guid keeps the last record in the first slot.
    for (Object obj : appManager.getDatabase().queryValues(item, query)) {
      if (obj instanceof PhotoScan) {
        PhotoScan scan = (PhotoScan) obj;
        Collection<?> imagePaths = scan.getImagePaths();
        if (!(imagePaths == null || imagePaths.isEmpty())) {
          String scanGuid = scan.getScanGuid();
          imageScanData.put(scanGuid == null ? "" : scanGuid, scan);
          continue;
        }
      }
      if (obj instanceof BaseScanRecord) {
        BaseScanRecord<?> s = (BaseScanRecord<?>)obj;
        String scanGuid = s.getScanGuid();
        scanData.put(scanGuid == null ? "" : scanGuid, s);
      }
    }

    // 先上传图片
    if (!imageScanData.isEmpty()) {

       // 上传数据
      appManager.getKit().getThreadKit()
              .newTask(1, new ArrayList<>(imageScanData.values()),
                      list -> handleImageUploadResult(httpHelper, scanData, item, this, list))
              .process();
    }

    // 更新数据状态
    if (!scanData.isEmpty()) {

      // 上传数据
      appManager.getKit().getThreadKit()
        .newTask(100, new ArrayList<>(scanData.values()),
                list -> uploadScanData(httpHelper, url, this, item, list))
        .process();
    }
  }

  /**
   * Returns true only when every record in dataList reports as uploaded once the tasks have been
   * handed off. An empty list, a null first element or an empty path returns false. The first
   * element's type chooses the path for the whole list.
   */
  public final <T> boolean uploadBatch(List<? extends BaseScanRecord<T>> dataList) {
    if (dataList.isEmpty()) return false;

    BaseScanRecord<T> item = dataList.get(0);
    if (item == null) return false;

    HttpClient httpHelper = appManager.getSettings();
    final String url = httpHelper.getScanUploadPath(item);
    if (url.isEmpty()) return false;

    // 分组
    LinkedHashMap<String, BaseScanRecord<T>> scanData = new LinkedHashMap<>();
    LinkedHashMap<String, BaseScanRecord<T>> imageScanData = new LinkedHashMap<>();
    for (BaseScanRecord<T> obj : dataList) {
      if (obj instanceof PhotoScan) {
        PhotoScan scan = (PhotoScan) obj;
        Collection<?> imagePaths = scan.getImagePaths();
        if (!(imagePaths == null || imagePaths.isEmpty())) {
          String scanGuid = obj.getScanGuid();
          imageScanData.put(scanGuid == null ? "" : scanGuid, obj);
          continue;
        }
      }
      // A record displaced by a later one with the same guid is never sent, but it still counts in
      // dataList.
      String scanGuid = obj.getScanGuid();
      scanData.put(scanGuid == null ? "" : scanGuid, obj);
    }

    // 上传数据
    if (!scanData.isEmpty()) {
      appManager.getKit().getThreadKit()
        .newTask(100, new ArrayList<>(scanData.values()),
                list -> onScanResults(httpHelper, url, scanData, list))
        .process();
    }

    // 上传图片
    if (!imageScanData.isEmpty()) {
      appManager.getKit().getThreadKit()
        .newTask(1, new ArrayList<>(imageScanData.values()),
                list -> handleSingleResult(httpHelper, list))
        .process();
    }

    // 删除已经上传的数据
    List<BaseScanRecord<T>> tempList = new ArrayList<>();
    // The check works on the in-memory records that the handlers update through applyUploadResult.
    // For example, 3 of 4 uploaded deletes those 3 and returns false.
    for (BaseScanRecord<T> d : dataList) {
      if (d.isUploaded()) tempList.add(d);
    }
    for (BaseScanRecord<T> d : tempList) {
      appManager.createDataManager().deleteItem(d);
    }

    return tempList.size() == dataList.size();
  }

  /**
   * Counts pending or failed rows across the current user's five scan types; SMS rows are not
   * counted.
   */
  public final long getPendingSize() {
    long size = 0L;
    for (BaseScanRecord item : getUploadItems()) {
      size += appManager.getDatabase().count(item.queryPendingOrFailed());
    }
    return size;
  }

  public final long getLastUpdated() {
    return lastUpdated;
  }

  /**
   * Merges pending or failed rows of every scan type into one list ordered by ByTimeComparator:
   * newest first, undated last.
   */
  public final List<BaseScanRecord<?>> getPendingRecords() {
    List<BaseScanRecord<?>> allRecords = new ArrayList<>();
    for (BaseScanRecord<?> item : getUploadItems()) {
      Iterable<?> itemRecords = appManager.getDatabase().queryValues(
              item,
              item.queryPendingOrFailed()
      );
      for (Object record : itemRecords) {
        if (record instanceof BaseScanRecord) allRecords.add((BaseScanRecord)record);
      }
    }
    Collections.sort(allRecords, new ByTimeComparator());
    return allRecords;
  }

  /**
   * With minutes <= 0, failed SMS rows are retried along with pending ones. With minutes > 0, only
   * pending rows older than the cutoff are read. smsItem also builds the update SQL for each
   * result.
   */
  public final void uploadRecords(int minutes) {
    SmsRecord smsItem = new SmsRecord();
    String query = minutes <= 0 ? smsItem.buildPendingOrFailedQuery()
            : smsItem.buildPendingQuery() + " AND column_time < '" + DateTime.now().minusMinutes(minutes).getMillis() + "'";
    List<SmsRecord> smsRecords = appManager.getDatabase().queryValues(smsItem, query);

    if (!(smsRecords == null || smsRecords.isEmpty())) {
      final HttpClient h = appManager.getSettings();
      appManager.getKit().getThreadKit()
        .newTask(100, smsRecords, sms -> handleCommitResult(h, this, smsItem, sms))
        .process();
    }
  }

  /**
   * A null user id falls back to "", so accounts without an id share one entry. Arrays.asList
   * gives a fixed-size list.
   */
  public final List<BaseScanRecord<?>> getUploadItems() {
    String userID = appManager.getPageRepository().getCachedAccount().getUserId();
    if (userID == null) userID = "";

    List<BaseScanRecord<?>> uploadItems = itemsByUser.get(userID);
    if (uploadItems == null) {
      uploadItems = Arrays.<BaseScanRecord<?>>asList(
              new ArriveScan(),
              new DispatchScan(),
              new CombineScan(),
              new SignRecord(),
              new ProblemScan()
      );
      itemsByUser.put(userID, uploadItems);
    }

    return uploadItems;
  }

  /**
   * If a sync is already running, no second one starts, and the caller still gets finishedState.
   * It will be set by the running sync, whatever window that sync used.
   */
  public final LiveData<Boolean> startUpload(int validMinutes) {
    if (uploading.compareAndSet(false, true)) {
      appManager.getKit().getThreadKit()
              .executeOnPool(() -> runSync(this, validMinutes));
    }
    return finishedState;
  }

  /**
   * Each scan type runs in its own UploadItemAction passed to runSafely, and SMS records follow
   * only after every scan type.
   */
  public static final void runSync(PendingUploader uploader, int validMinutes) {

    // 同步扫描记录
    for (BaseScanRecord<?> item : uploader.getUploadItems()) {

      final class UploadItemAction extends Lambda implements Function0 {
        public  UploadItemAction() { super(0); }

        @Override
        public Object invoke() {
          runUpload();
          return Unit.INSTANCE;
        }

        public final void runUpload() {
          uploadItemTask(uploader, item, validMinutes);
        }
      }
      AppExtKt.runSafely(new UploadItemAction());
    }

    // 同步短信
    uploader.uploadRecords(validMinutes);

    // 保存上传时间
    AppSettings settings = uploader.appManager.getUserInfo();
    // The same timestamp goes into the field and into the saved settings.
    uploader.lastUpdated = System.currentTimeMillis();
    settings.setLastUploadScanTime(uploader.lastUpdated);
    settings.save();

    // 通知同步完成
    uploader.uploading.set(false);
    uploader.finishedState.postValue(true);
  }

  /**
   * Starts a sync only while the cached login is valid, passing the user's timeout setting as
   * validMinutes.
   */
  public final void autoUpload() {
    if (appManager.getPageRepository().getCachedAccount().isLoginValid()) {
      startUpload(appManager.getUserInfo().getTimeoutMillis());
    }
  }

  /**
   * Shows the progress dialog and starts a sync with no age cutoff. The single-element array is a
   * counter that the observer lambda can change.
   */
  public final void uploadWithDialog(Fragment fragment, Function1<? super Boolean, Unit> callback) {
    appManager.createSubmitDialogs().sendToBackend(fragment.requireActivity(), "上传数据中...", false);

    MediatorLiveData<Boolean> lv = new MediatorLiveData<>();
    final int[] time = { 0 };
    // callback runs only after lv gets a value, which onUploadStateChanged posts after the second
    // finished sync.
    lv.addSource(startUpload(0), b -> onUploadStateChanged(this, time, lv, b));
    lv.observe(fragment, b -> onUploadDone(this, callback, b));
  }

  /**
   * A value that arrives while uploading is true is ignored; this includes a leftover true
   * delivered as soon as the source is added. Trace: the first finish with count 0 sets count to 1
   * and starts another sync. The next finish with count 1 removes the source and posts true.
   */
  public static final void onUploadStateChanged(PendingUploader uploader, int count[], MediatorLiveData m, Boolean b) {
    if (!uploader.uploading.get()) {
      if (count[0] > 0) {
        m.removeSource(uploader.finishedState);
        m.postValue(true);
      } else {
        count[0]++;
        uploader.startUpload(0);
      }
    }
  }

  /**
   * Refreshes the dialog data and always reports true, whatever value arrived.
   */
  public static final void onUploadDone(PendingUploader uploader, Function1 callback, Boolean aBoolean) {
    uploader.appManager.createSubmitDialogs().refreshData();
    callback.invoke(true);
  }

  /**
   * Only the first element of the list is sent. When the response has no data, the error text is
   * stored on the photo and null is returned; otherwise the result is applied to the photo.
   */
  public static final UploadResult handleSingleResult(final HttpClient h, final List photoScans) {
    PhotoScan photoScan = photoScans == null || photoScans.isEmpty() ? null : (PhotoScan) photoScans.get(0);
    if (photoScan == null)  return new UploadResult();

    ApiResponse<UploadResult> uploadResult = h.itemSyncRequest(photoScan)
            .execute();

    if (uploadResult.getData() == null) {
      photoScan.setErrorMessage(uploadResult.describeError());
      return uploadResult.getData();
    } else {
      photoScan.applyUploadResult(uploadResult.getData());
      return uploadResult.getData();
    }
  }

  /**
   * On failure, every record in the batch gets the same error text. On success, each result is
   * matched to a record by its guid, and results whose guid is not in scanData are skipped.
   */
  public static final List<UploadResult> onScanResults(final HttpClient h, final String url, final LinkedHashMap scanData, List list) {
    if (list == null || list.isEmpty()) return Collections.emptyList();

    ApiResponse<List<UploadResult>> result = (ApiResponse<List<UploadResult>>) h.scanUploadRequest(url, list)
            .execute();

    if (result.getData() == null) {
      for (Object s : list) {
        ((BaseScanRecord) s).setErrorMessage(result.describeError());
      }
      return result.getData();
    } else {
      for (UploadResult r : result.getData()) {
        BaseScanRecord record = (BaseScanRecord) scanData.get(r.getScanGuid());
        if (record != null) record.applyUploadResult(r);
      }
      return result.getData();
    }

  }

  /**
   * A null or empty response writes nothing. Otherwise every result's status SQL runs inside one
   * database transaction.
   */
  public static final List<UploadResult> uploadScanData(final HttpClient h, final String url, final PendingUploader uploader, final BaseScanRecord item, List list) {
    if (list == null || list.isEmpty()) return Collections.emptyList();

    List<UploadResult> res = (List<UploadResult>) h.scanUploadRequest(url, list)
            .execute()
            .getData();

    if (res == null || res.isEmpty()) return res;
    uploader.appManager.getDatabase().runInTransaction(() -> notifyUploadResults(res, item, uploader));

    return res;
  }

  /**
   * Only the first photo is sent. Any error flag other than 110, including none, writes status SQL
   * at once. With 110 the photo is put into scanData under its guid instead.
   */
  public static final UploadResult handleImageUploadResult(final HttpClient h, final LinkedHashMap scanData, final BaseScanRecord item, final PendingUploader uploader, List list) {
    if (list == null || list.isEmpty()) return new UploadResult();
    PhotoScan scan = (PhotoScan) list.get(0);
    UploadResult uploadRes = (UploadResult) h.itemSyncRequest(scan).execute().getData();

    Integer errorFlag = uploadRes.getErrorFlag();
    if (errorFlag == null || errorFlag != 110) {
      String sql = item.buildStatusUpdateSql(item.getScanType(), uploadRes);
      if (sql != null) uploader.appManager.getDatabase().update(sql);
    } else {
      String scanGuid = scan.getScanGuid();
      scanData.put(scanGuid == null ? "" : scanGuid, scan);
    }
    return uploadRes;
  }

  /**
   * A result for which the prototype builds no SQL is skipped. Unit is returned to fit the
   * transaction callback.
   */
  public static final Unit notifyUploadResults(List res, BaseScanRecord item, PendingUploader uploader) {
    for (UploadResult r : (List<UploadResult>) res) {
      String sql = item.buildStatusUpdateSql(item.getScanType(), r);
      if (sql != null) uploader.appManager.getDatabase().update(sql);
    }
    return Unit.INSTANCE;
  }

  /**
   * Sends the SMS batch and returns the response. A null response or empty result data writes
   * nothing; otherwise every result is written back in one transaction.
   */
  public static final Object handleCommitResult(final HttpClient h, final PendingUploader uploader, final SmsRecord sms, List list) {
    if (list == null || list.isEmpty()) return Collections.emptyList();

    SendResponse sendRes = (SendResponse) h.smsSendRequest(list)
            .execute()
            .getData();

    Collection<?> data = sendRes == null ? null : sendRes.getData();
    if (data == null || data.isEmpty()) return sendRes;
    uploader.appManager.getDatabase().runInTransaction(() -> notifyCommitResults(sendRes, sms, uploader));
    return sendRes;
  }

  /**
   * Returns null when the response has no data; otherwise it updates each SMS row from its result
   * and skips any result that yields no SQL.
   */
  public static final Unit notifyCommitResults(SendResponse res, SmsRecord sms, PendingUploader uploader) {
    Iterable data = res.getData();
    if (data != null) {
      for (SendResult result : (Iterable<SendResult>) data) {
        String sql = sms.buildResultUpdate(result);
        if (sql != null) uploader.appManager.getDatabase().update(sql);
      }

      return Unit.INSTANCE;
    } else {
      return null;
    }
  }

  public static final void uploadItemTask(final PendingUploader uploader, final BaseScanRecord item, final int minutes) {
    uploader.uploadItem(item, minutes);
  }

  /**
   * Called by CloseDialogReceiver with 0, meaning no age cutoff.
   */
  public static final LiveData triggerUpload(final PendingUploader uploader, final int minutes) {
    return uploader.startUpload(minutes);
  }

  /**
   * Lets the receiver registration in the constructor reach appManager.
   */
  public static final AppManager getAppManager(final PendingUploader uploader) {
    return uploader.appManager;
  }
}
