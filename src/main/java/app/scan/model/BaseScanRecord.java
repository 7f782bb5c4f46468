/*
 * Holds one parcel scan. Fields tagged with @SerializedName are the ones Gson writes for upload,
 * while transient fields such as listener, batch, status and error info stay in memory or in the
 * local table. createEntity flattens the record into a DataSource row with fixed columns: GUID in
 * column_text_01, bill code in 02, login user in 05, status in 30 and encrypted error in 31.
 * restoreFrom reads those columns back, and the query builders write WHERE fragments against them.
 * After an upload, applyUploadResult and buildStatusUpdateSql update the record by scan GUID.
 */
package app.scan.model;

import app.base.BaseScanFragment;
import com.ixvoro.android.kit.tool.sqlite.DataSource;
import com.ixvoro.android.kit.tool.sqlite.DataSourceConverter;
import com.gp.android.prirobex.core.AppManager;
import courier.CourierCompany;
import courier.ParcelStatus;
import app.ext.AppExtKt;
import app.model.SmsRecord;
import com.google.gson.annotations.SerializedName;
import app.waybill.WaybillDetail;
import org.joda.time.DateTime;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * 基础扫描记录实体类。
 */
public abstract class BaseScanRecord<T> implements DataSourceConverter<T> {
    /**
     * These values are written as-is to column_text_30, and the query builders compare against the
     * same literals, so changing one means existing rows no longer match.
     */
    private static final String STATUS_PENDING = "STATUS_PENDING";
    private static final String STATUS_UPLOADED = "STATUS_UPLOADED";
    private static final String STATUS_FAILURE = "STATUS_FAILURE";

    // 本地数据库记录 id
    public transient long localId;

    public transient int position;

    // 扫描类型
    public transient ParcelStatus scanType;

    /**
     * 运单号。
     */
    @SerializedName("billcode")
    private String billCode;

    public transient BaseScanFragment.ScanResult listener;

    // 快递公司
    public transient CourierCompany item;

    // 快递公司集合
    public transient List<? extends CourierCompany> items;

    // 运单批次数据
    public transient WaybillDetail batch;

    // 数量
    public transient int count;

    /**
     * 扫描唯一标识。
     */
    @SerializedName("scanguid")
    private String scanGuid;

    /**
     * 扫描时间。
     */
    @SerializedName("scantime")
    private DateTime scanTime;

    public transient boolean dirty;

    /**
     * 登录账号。
     */
    @SerializedName("loginuser")
    private String loginUser;

    public transient SmsRecord location;

    /**
     * 扫描员工工号。
     */
    @SerializedName("scanemployeecode")
    private String scanEmployeeCode;

    /**
     * 站点代码。
     */
    @SerializedName("scansitecode")
    private String scanSiteCode;

    /**
     * 快递公司类型。
     */
    @SerializedName("corptype")
    private Integer corpType;

    // 服务返回的错误标志
    public transient Integer errorFlag;

    // 服务返回的错误信息
    public transient String errorMessage;

    // 状态: 待上传,上传成功,上传失败
    public transient String status;

    // 终端设备号
    public transient String deviceId;

    // 上传时间
    public transient DateTime uploadTime;

    /**
     * Each new record gets a fresh random GUID and the current time. It takes login user, employee
     * code and site code from the cached account and the device id from AppManager, so a cached
     * account must already exist. loginUser and scanEmployeeCode both come from getUserId. Records
     * rebuilt from the database overwrite these values through restoreFrom.
     */
    public BaseScanRecord() {
        scanGuid = UUID.randomUUID().toString();
        scanTime = DateTime.now();
        AppManager.Companion companion = AppManager.Companion;
        loginUser = companion.getInstance().getPageRepository().getCachedAccount().getUserId();
        scanEmployeeCode = companion.getInstance().getPageRepository().getCachedAccount().getUserId();
        scanSiteCode = companion.getInstance().getPageRepository().getCachedAccount().getSiteCode();
        deviceId = companion.getInstance().getDeviceId();
        status = STATUS_PENDING;
    }

    // 转义 SQL 字符串字面量中的单引号
    static String escapeSql(String value) {
        // Doubling each quote keeps the value inside its SQL literal, so O'Hara becomes O''Hara. A
        // null passes through unchanged, and string concatenation then renders it as the word
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 运单批次数据中是否有条目。
     */
    public final boolean hasItems() {
        // True only when a batch is attached and its intercept list is non-null and non-empty.
        if (batch != null) {
            Collection<?> interceptList = batch.getInterceptList();
            return interceptList != null && !interceptList.isEmpty();
        }
        return false;
    }

    public final boolean isSingleItem() {
        // Checks the batch state flag alone, without requiring the batch to have items.
        return batch != null && batch.getStateFlag() == 1;
    }

    public final ParcelStatus getScanType() {
        return scanType;
    }

    public String getSummary() {
        return "";
    }

    public final boolean isPending() {
        return STATUS_PENDING.equals(status);
    }

    /**
     * Needs items plus a state flag other than 0. With no batch, hasItems is false and the &&
     * stops before batch is dereferenced.
     */
    public final boolean hasActiveBatch() {
        return hasItems() && batch.getStateFlag() != 0;
    }

    public final String queryByBillCode() {
        // Filters by this record's scan type, bill code and login user, newest first. The ORDER BY
        // is part of the returned text, so the caller must use it as the final clause.
        return "column_type ='"
                + getScanType().getKey()
                + "' AND column_text_02 ='"
                + escapeSql(billCode)
                + "' AND column_text_05 ='"
                + escapeSql(loginUser)
                + "'"
                + " ORDER BY column_time desc";
    }

    /**
     * column_time holds the moment createEntity wrote the row, not scanTime. This therefore
     * selects rows of this type and user that were saved after the given millisecond value.
     */
    public final String queryAfterTime(long time) {
        return "column_type ='"
                + getScanType().getKey()
                + "' AND column_text_05 ='"
                + escapeSql(loginUser)
                + "'"
                + "  AND column_time >'"
                + time
                + "' ";
    }

    /**
     * Uses the billCode argument rather than the field, and accepts both pending and failed rows,
     * that is, every row not yet uploaded successfully.
     */
    public final String queryPendingByBillCode(String billCode) {
        return "column_type ='"
                + getScanType().getKey()
                + "' AND column_text_02 ='"
                + escapeSql(billCode)
                + "' AND column_text_05 ='"
                + escapeSql(loginUser)
                + "'"
                + " AND (column_text_30 ='STATUS_PENDING' OR column_text_30 ='STATUS_FAILURE')";
    }

    public final boolean isUploaded() {
        return STATUS_UPLOADED.equals(status);
    }

    /**
     * 查询当前用户待上传或上传失败的记录。
     */
    public final String queryPendingOrFailed() {
        return "column_type ='"
                + getScanType().getKey()
                + "' AND column_text_05 ='"
                + escapeSql(loginUser)
                + "'"
                + " AND (column_text_30 ='STATUS_PENDING' OR column_text_30 ='STATUS_FAILURE')";
    }

    /**
     * Produces the same filter as queryPendingOrFailed but is not final, so subclasses can replace
     * it.
     */
    public String getPendingQuery() {
        return "column_type ='"
                + getScanType().getKey()
                + "' AND column_text_05 ='"
                + escapeSql(loginUser)
                + "'"
                + " AND (column_text_30 ='STATUS_PENDING' OR column_text_30 ='STATUS_FAILURE')";
    }

    /**
     * 查询当前用户待上传的记录。
     */
    public String queryPending() {
        // Unlike queryPendingOrFailed, this leaves out rows whose upload failed.
        return "column_type ='"
                + getScanType().getKey()
                + "' AND column_text_05 ='"
                + escapeSql(loginUser)
                + "' AND column_text_30 ='"
                + STATUS_PENDING
                + "'";
    }

    /**
     * 按扫描唯一标识查询。
     */
    public final String queryByScanGuid() {
        // Matches rows of this type whose column_text_01 holds this record's GUID, the same column
        // that buildStatusUpdateSql targets.
        return "column_type ='"
                + getScanType().getKey()
                + "' AND column_text_01 ='"
                + escapeSql(scanGuid)
                + "'";
    }

    public final boolean isMultiItem() {
        // True when there are no items at all or the flag is above 1. For example, no batch gives
        // true, while items with flag 1 give false.
        return !hasItems() || batch.getStateFlag() > 1;
    }

    /**
     * Bind data source entity.
     */
    @Override
    public DataSource createEntity() {
        DataSource entity = new DataSource();
        entity.id = getLocalId();
        entity.column_type = getScanType().getKey();
        // column_time records when the row is written, while the scan time goes as text into
        // column_text_04. queryAfterTime and the newest-first ordering rely on column_time.
        entity.column_time = System.currentTimeMillis();
        entity.column_text_01 = getScanGuid();
        entity.column_text_02 = getBillCode();
        // Only the company name is stored. restoreFrom rebuilds the company from it through
        // parseOrderType, and setItem then recomputes corpType.
        entity.column_text_03 = getItem() == null ? null : getItem().getName();
        entity.column_text_04 = getScanTime() == null ? null : getScanTime().toString();
        entity.column_text_05 = getLoginUser();
        entity.column_text_06 = getScanSiteCode();
        entity.column_text_30 = getStatus();
        // The error message is stored encrypted and decrypted again in restoreFrom;
        // buildStatusUpdateSql encrypts it the same way.
        entity.column_text_31 = AppExtKt.encryptString(getErrorMessage());
        entity.column_text_32 = getScanEmployeeCode();
        DateTime uploadDate = getUploadTime();
        // A missing upload time is stored as 0.
        entity.column_integer_30 = uploadDate == null ? 0L : uploadDate.getMillis();

        return entity;
    }

    public final String getFormattedScanTime() {
        return AppExtKt.formatDate(scanTime, "yyyy/MM/dd HH:mm");
    }

    /**
     * 从数据库实体还原字段。
     */
    public final void restoreFrom(DataSource source) {
        // Reverses createEntity for the shared columns. column_type and column_time are not read
        // back, so the scan type must come from elsewhere, as the subclass constructors set it.
        this.setLocalId(source.id);

        this.setScanGuid(source.column_text_01);
        this.setBillCode(source.column_text_02);
        this.setItem(AppExtKt.parseOrderType(source.column_text_03));
        this.setScanTime(AppExtKt.parseDate(source.column_text_04));
        this.setLoginUser(source.column_text_05);
        this.setScanSiteCode(source.column_text_06);
        this.setStatus(source.column_text_30);
        this.setErrorMessage(AppExtKt.decryptString(source.column_text_31));
        // A stored 0 becomes the epoch instant rather than null, so getUploadTime returns a
        // non-null value after a restore.
        this.uploadTime = new DateTime(source.column_integer_30);
        this.setScanEmployeeCode(source.column_text_32);
    }

    /**
     * 构造 SQL 以更新本地数据库中的扫描记录状态。
     */
    public final String buildStatusUpdateSql(ParcelStatus dataType, UploadResult uploadResult) {
        // Without a GUID there is no row to address, so null is returned and the caller must skip
        // the update.
        if (uploadResult.getScanGuid() == null || uploadResult.getScanGuid().isEmpty()) {
            return null;
        }

        // Success follows UploadResult.isSuccess, which accepts error flags 0 and 13.
        final String status = uploadResult.isSuccess() ? STATUS_UPLOADED : STATUS_FAILURE;
        // 成功记录不保存错误信息，失败的保存。
        final String message = uploadResult.isSuccess() ? "" : AppExtKt.encryptString(
                uploadResult.getErrorMessage() == null || uploadResult.getErrorMessage().isEmpty()
                        ? "服务异常，返回数据错误"
                        : uploadResult.getErrorMessage()
        );

        // Returns the SET list and WHERE clause of an UPDATE, and stamps column_integer_30 with
        // the current time. Rows are selected by dataType, not by this record's scanType. On
        // success it reads: column_text_30 ='STATUS_UPLOADED' , column_text_31 ='' ,
        // column_integer_30 ='<now>' WHERE column_text_01 ='<guid>' AND column_type ='<key>'.
        return "column_text_30 ='"
                + status
                + "' , column_text_31 ='"
                + escapeSql(Objects.toString(message, ""))
                + "' , column_integer_30 ='"
                + System.currentTimeMillis()
                + "' WHERE column_text_01 ='"
                + escapeSql(AppExtKt.toNonNullString(uploadResult.getScanGuid()))
                + "' AND column_type ='"
                + dataType.getKey()
                + "'";
    }

    /**
     * 将服务器返回的上传结果合并入当前扫描记录。
     * @param uploadResult 上传结果
     */
    public final void applyUploadResult(UploadResult uploadResult) {
        // A null GUID becomes empty text, which cannot equal a UUID from the constructor, so
        // results meant for other records change nothing.
        String scanGuid = uploadResult.getScanGuid() == null ? "" : uploadResult.getScanGuid();
        if (scanGuid.equals(this.scanGuid)) {
            status = uploadResult.isSuccess()
                    ? STATUS_UPLOADED
                    : STATUS_FAILURE;
            // errorMessage is kept in plain text here; createEntity encrypts it when the row is
            // written. This call changes only the in-memory record and leaves uploadTime
            // untouched.
            errorFlag = uploadResult.getErrorFlag();
            // 成功记录不保存错误信息，失败的保存。
            errorMessage = uploadResult.isSuccess() ? ""
                    : (uploadResult.getErrorMessage() == null || uploadResult.getErrorMessage().isEmpty()
                    ? "服务异常，返回数据错误"
                    : uploadResult.getErrorMessage());
        }
    }

    // region Properties

    public final int getPosition() {
        return position;
    }

    /**
     * 设置快递单号。
     * @param billCode 单号。
     */
    public final void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public final BaseScanFragment.ScanResult getListener() {
        return listener;
    }

    public final long getLocalId() {
        return localId;
    }

    public final CourierCompany getItem() {
        return item;
    }

    public final void setItem(CourierCompany item) {
        this.item = item;
        // corpType is assigned only here, so it always follows the company and is null when the
        // company is null.
        this.corpType = item == null ? null : item.getTypeCode();
    }

    public final String getScanGuid() {
        return scanGuid;
    }

    @SuppressWarnings("unchecked")
    public final List<CourierCompany> getItems() {
        // Returns the stored list itself under an unchecked cast, without copying it.
        return (List<CourierCompany>) items;
    }

    public final void setItems(List<? extends CourierCompany> items) {
        this.items = items;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final String getBillCode() {
        return billCode;
    }

    public final void setListener(BaseScanFragment.ScanResult listener) {
        this.listener = listener;
    }

    public final void setLocalId(long localId) {
        this.localId = localId;
    }

    public final String getScanEmployeeCode() {
        return scanEmployeeCode;
    }

    public final void setScanEmployeeCode(String scanEmployeeCode) {
        this.scanEmployeeCode = scanEmployeeCode;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setScanGuid(String scanGuid) {
        this.scanGuid = scanGuid;
    }

    public final DateTime getScanTime() {
        return scanTime;
    }

    public final void setScanTime(DateTime scanTime) {
        this.scanTime = scanTime;
    }

    public final DateTime getUploadTime() {
        return uploadTime;
    }

    public final String getLoginUser() {
        return loginUser;
    }

    public final WaybillDetail getBatch() {
        return batch;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public final void setScanType(ParcelStatus scanType) {
        this.scanType = scanType;
    }

    public final String getScanSiteCode() {
        return scanSiteCode;
    }

    public final void setScanSiteCode(String scanSiteCode) {
        this.scanSiteCode = scanSiteCode;
    }

    public final SmsRecord getLocation() {
        return location;
    }

    public final void setLocation(SmsRecord location) {
        this.location = location;
    }

    public final void setLoginUser(String loginUser) {
        this.loginUser = loginUser;
    }

    public final void setBatch(WaybillDetail batch) {
        this.batch = batch;
    }

    public final Integer getCorpType() {
        return corpType;
    }

    public final Integer getErrorFlag() {
        return errorFlag;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    // endregion
}
