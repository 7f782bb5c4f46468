/*
 * Represents one outgoing SMS request whose @SerializedName fields form its JSON, while transient
 * fields carry local state. The class is also its own converter to and from the generic DataSource
 * row: createEntity writes fields into numbered columns, convert reads them back, and the query
 * builders select rows by the per-user table name in column_type and the status string in
 * column_text_12. New records start as STATUS_CACHE, and buildResultUpdate turns a SendResult into
 * a SQL update fragment that moves the matching row to STATUS_UPLOADED or STATUS_FAILURE.
 */
package app.model;

import android.graphics.Bitmap;

import com.ixvoro.android.kit.tool.sqlite.DataSource;
import com.ixvoro.android.kit.tool.sqlite.DataSourceConverter;
import com.gp.android.prirobex.core.AppManager;

import app.ext.AppExtKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import courier.CourierCompany;
import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class SmsRecord implements DataSourceConverter<SmsRecord>, Cloneable {
    /**
     * pending, labelImage, owner and templateSource are skipped by Gson and not written by
     * createEntity, so they live only in memory and are absent from records rebuilt by convert.
     */
    public transient boolean pending;
    public transient Bitmap labelImage;
    public transient CourierCompany owner;
    public transient SmsTemplate templateSource;
    /**
     * Assign through setSequence so that serialNumber follows getFullId; createEntity stores this
     * object as JSON in column_text_08 even though Gson skips it in the request body.
     */
    public transient SequenceId sequence;

    @SerializedName("recipientphone")
    private String recipientPhone;

    @SerializedName("recordid")
    private String recordId;

    @SerializedName("smstemplatecode")
    private String smsTemplateCode;

    @SerializedName("smstemplateparams")
    private List<SmsTemplateParam> smsTemplateParams;

    @SerializedName("billcode")
    private String billCode;

    @SerializedName("scantypecode")
    private String scanTypeCode;

    @SerializedName("serialnumber")
    private String serialNumber;

    /**
     * Row key kept in columnInteger23; 0 means no known row, which makes save first delete rows
     * with the same recordId.
     */
    public transient long rowId;

    public transient String payload;

    public transient long createTime;

    /**
     * Values used here are STATUS_CACHE, STATUS_PENDING, STATUS_FAILURE and STATUS_UPLOADED,
     * stored in column_text_12, which every query builder filters on.
     */
    public transient String status;

    public transient DateTime updateTime;

    public SmsRecord() {
        // A random UUID is the key that deleteRecord and buildResultUpdate match in
        // column_text_01, and the STATUS_CACHE start makes a saved record visible to
        // findCachedRecords.
        this.recordId = UUID.randomUUID().toString();
        this.recipientPhone = "";
        this.smsTemplateCode = "";
        this.smsTemplateParams = new ArrayList();
        this.serialNumber = "";
        this.billCode = "";
        this.scanTypeCode = "";
        this.status = "STATUS_CACHE";
    }

    public String getBillCode() {
        return this.billCode;
    }

    public long getRowId() {
        return this.rowId;
    }

    public CourierCompany getOwner() {
        return this.owner;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public Bitmap getLabelImage() {
        return this.labelImage;
    }

    public String getRecipientPhone() {
        return this.recipientPhone;
    }

    public String getRecordId() {
        return this.recordId;
    }

    public String getScanTypeCode() {
        return this.scanTypeCode;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public SequenceId getSequence() {
        return this.sequence;
    }

    public String getSmsTemplateCode() {
        return this.smsTemplateCode;
    }

    public List<SmsTemplateParam> getSmsTemplateParams() {
        return this.smsTemplateParams;
    }

    public SmsTemplate getTemplateSource() {
        return this.templateSource;
    }

    public String getPayload() {
        return this.payload;
    }

    public String getStatus() {
        return this.status;
    }

    public DateTime getUpdateTime() {
        return this.updateTime;
    }

    public boolean isPending() {
        return this.pending;
    }

    public String buildCacheQuery() {
        // WHERE clause limited to this user's rows whose status is still STATUS_CACHE.
        return "column_type ='" + this.getTableName() + "' AND column_text_12 ='STATUS_CACHE'";
    }

    public List<SmsRecord> findCachedRecords() {
        // Passing this as converter turns each matching row into a new SmsRecord via convert.
        List list = AppManager.Companion.get().getDatabase().queryValues(this, this.buildCacheQuery());
        if (list.size() > 1) {
            // With two or more rows the list is reordered newest first by createTime, which
            // convert fills from the time createEntity ran.
            CollectionsKt.sortWith(list, new SmsRecord.CreateTimeComparator());
        }

        return list;
    }

    public String buildPendingOrFailedQuery() {
        // Matches this user's rows in STATUS_PENDING or STATUS_FAILURE, leaving out STATUS_CACHE
        // and STATUS_UPLOADED rows.
        return "column_type ='" + this.getTableName() + "' AND (column_text_12 ='STATUS_PENDING' OR column_text_12 ='STATUS_FAILURE')";
    }

    public String buildPendingQuery() {
        return "column_type ='" + this.getTableName() + "' AND column_text_12 ='STATUS_PENDING'";
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setOwner(CourierCompany owner) {
        this.owner = owner;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLabelImage(Bitmap labelImage) {
        this.labelImage = labelImage;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setScanTypeCode(String scanTypeCode) {
        this.scanTypeCode = scanTypeCode;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSequence(SequenceId sequence) {
        // A non-null sequence overwrites serialNumber with its full id at this moment, while null
        // clears sequence but leaves serialNumber unchanged; later changes to the SequenceId, such
        // as nextId, are not reflected until setSequence is called again.
        this.sequence = sequence;
        if (sequence != null) {
            this.serialNumber = sequence.getFullId();
        }
    }

    public void setSmsTemplateCode(String smsTemplateCode) {
        this.smsTemplateCode = smsTemplateCode;
    }

    public void setSmsTemplateParams(List<SmsTemplateParam> smsTemplateParams) {
        this.smsTemplateParams = smsTemplateParams;
    }

    /**
     * Rebuilds the template code and parameter list from templateSource, filling each placeholder
     * name the template exposes with a value chosen by that name.
     */
    public List<SmsTemplateParam> loadTemplateParams() {
        List params = new ArrayList();
        SmsTemplate template = this.templateSource;
        String code;
        if (template != null) {
            code = template.getTemplateCode();
        } else {
            code = null;
        }

        if (code == null) {
            code = "";
        }

        // Without a template, or when it has no code, the stored template code becomes an empty
        // string.
        this.smsTemplateCode = code;
        SmsTemplate source = this.templateSource;
        if (source != null) {
            Iterable paramNames = source.getTemplateContentParams();
            if (paramNames != null) {
                Iterator iterator = paramNames.iterator();

                while (iterator.hasNext()) {
                    SmsTemplateParam param = new SmsTemplateParam();
                    String paramName = (String) iterator.next();
                    param.setParamName(paramName);
                    String value;
                    // For the first escaped parameter name the value is the sequence full id, or
                    // empty when no sequence is set.
                    if ("\u7f16\u53f7".equals(paramName)) {
                        SequenceId sequence = this.getSequence();
                        if (sequence != null) {
                            value = sequence.getFullId();
                        } else {
                            value = null;
                        }

                        if (value == null) {
                            value = "";
                        }
                    } else if ("\u7535\u8bdd\u53f7\u7801".equals(paramName)) {
                        value = this.getRecipientPhone();
                    } else {
                        // Any other placeholder is sent with an empty value.
                        value = "";
                    }

                    param.setParamValue(value);
                    params.add(param);
                }
            }
        }

        // The previous list is always replaced, so with no template or no placeholder names the
        // params become an empty list.
        this.smsTemplateParams = params;
        return (List) params;
    }

    public void setTemplateSource(SmsTemplate templateSource) {
        this.templateSource = templateSource;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateTime(DateTime updateTime) {
        this.updateTime = updateTime;
    }

    public void save() {
        // A zero rowId means the row key is unknown, so rows for this user with the same recordId
        // are removed before saveAll; createEntity then writes 0 into columnInteger23.
        if (this.rowId == 0L) {
            this.deleteRecord();
        }

        AppManager.Companion.get().getDatabase().saveAll(this);
    }

    /**
     * Returns a SET ... WHERE fragment without the UPDATE keyword or table, aimed at the row whose
     * column_text_01 equals the result's recordId; a result with a null or empty recordId gives
     * null.
     */
    public String buildResultUpdate(final SendResult result) {
        CharSequence recordId = result.getRecordId();
        if (recordId == null || recordId.length() == 0) {
            return null;
        }

        String newStatus;
        if (result.isSuccess()) {
            newStatus = "STATUS_UPLOADED";
        } else {
            newStatus = "STATUS_FAILURE";
        }

        // column_text_13 holds the encrypted payload in createEntity, so this update replaces it:
        // the encrypted error on failure or an empty string on success, and convert later decrypts
        // that value into payload.
        String errorText;
        if (result.isSuccess()) {
            errorText = "";
        } else {
            CharSequence errorMessage = result.getErrorMessage();
            if (errorMessage != null && errorMessage.length() != 0) {
                errorText = AppExtKt.encryptString(result.getErrorMessage());
            } else {
                // When the error message is empty, an encrypted built-in fallback text is stored
                // in its place.
                errorText = AppExtKt.encryptString("\u670d\u52a1\u5f02\u5e38\uff0c\u8fd4\u56de\u6570\u636e\u9519\u8bef");
            }
        }

        if (errorText == null) {
            // A null from encryptString becomes an empty string before it is placed in quotes.
            errorText = "";
        }

        // column_integer_01 gets the current time, the same column createEntity fills from
        // updateTime, so convert later reads this moment as updateTime; both quoted values pass
        // through escapeSqlText.
        return "column_text_12 ='" + newStatus + "' , column_text_13 ='" + escapeSqlText(errorText) + "' , column_integer_01 ='" + System.currentTimeMillis() + "' WHERE column_text_01 ='" + escapeSqlText(AppExtKt.toNonNullString(result.getRecordId())) + "' AND column_type ='" + this.getTableName() + '\'';
    }

    private static String escapeSqlText(String value) {
        // Doubles single quotes so the value stays inside a SQL string literal, e.g. it's becomes
        // it''s; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public DataSource createEntity() {
        // Column layout shared with convert and the query builders: texts 01 to 08 hold recordId,
        // phone, template code, params JSON, serialNumber, billCode, scanTypeCode and sequence
        // JSON, 12 holds status and 13 the encrypted payload.
        DataSource entity = new DataSource();
        entity.columnInteger23 = this.getRowId();
        entity.column_type = this.getTableName();
        // columnInteger24 is set to the current time on every call, and convert reads it back as
        // createTime, so createTime is the moment of the last entity build, not of construction.
        entity.columnInteger24 = System.currentTimeMillis();
        entity.column_text_01 = this.getRecordId();
        entity.column_text_02 = this.getRecipientPhone();
        entity.column_text_03 = this.getSmsTemplateCode();
        entity.column_text_04 = AppExtKt.toJsonString(this.getSmsTemplateParams());
        entity.column_text_05 = this.getSerialNumber();
        entity.column_text_06 = this.getBillCode();
        entity.column_text_07 = this.getScanTypeCode();
        entity.column_text_08 = AppExtKt.toJsonString(this.getSequence());
        entity.column_text_12 = this.getStatus();
        entity.column_text_13 = AppExtKt.encryptString(this.getPayload());
        DateTime updateTime = this.getUpdateTime();
        long updateMillis;
        if (updateTime == null) {
            // A missing updateTime is stored as 0, which convert turns back into a DateTime at
            // epoch 0 rather than null.
            updateMillis = 0L;
        } else {
            updateMillis = updateTime.getMillis();
        }

        entity.column_integer_01 = updateMillis;
        return entity;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy: recordId is kept and the parameter list, sequence,
        // bitmap and owner are shared, unlike copy.
        return super.clone();
    }

    public final SmsRecord copy() {
        // The new record keeps the fresh UUID and STATUS_CACHE from the constructor, so saving it
        // adds a separate row instead of overwriting the source.
        SmsRecord record = new SmsRecord();
        record.setRecipientPhone(this.getRecipientPhone());
        record.setBillCode(this.getBillCode());
        record.setOwner(this.getOwner());
        SequenceId currentSequence = this.getSequence();
        SequenceId copiedSequence;
        if (currentSequence != null) {
            copiedSequence = currentSequence.copy();
        } else {
            copiedSequence = null;
        }

        // The sequence is an independent copy, and setSequence also sets serialNumber to its full
        // id.
        record.setSequence(copiedSequence);
        record.setPending(this.isPending());
        // Template code, params, scan type, payload, rowId and template source keep their
        // defaults.
        return record;
    }

    public final String getTableName() {
        // Scopes every stored row to the session user, e.g. user id 42 gives SmsData42, so queries
        // match only rows written under the same user id.
        return "SmsData" + AppManager.Companion.get().getUserSession().getUserId();
    }

    public final void deleteRecord() {
        // Matches on recordId rather than rowId, so every row of this user sharing the recordId is
        // removed.
        String where = "column_type ='" + this.getTableName() + "' AND column_text_01 ='" + escapeSqlText(this.recordId) + '\'';
        AppManager.Companion.get().getDatabase().delete(where);
    }

    @Override
    public SmsRecord convert(DataSource data) {
        // Builds a fresh record from the row and reads no fields of the receiver, so any instance
        // can act as converter.
        SmsRecord record = new SmsRecord();
        record.setRowId(data.columnInteger23);
        String text = data.column_text_01;
        record.setRecordId(text);
        text = data.column_text_02;
        record.setRecipientPhone(text);
        text = data.column_text_03;
        record.setSmsTemplateCode(text);
        List params = AppExtKt.parseList(data.column_text_04, SmsTemplateParam.class);
        // A null parse result leaves the params null; otherwise a mutable copy is stored.
        if (params != null) {
            params = CollectionsKt.toMutableList(params);
        } else {
            params = null;
        }

        record.setSmsTemplateParams((List) params);
        text = data.column_text_05;
        record.setSerialNumber(text);
        text = data.column_text_06;
        record.setBillCode(text);
        text = data.column_text_07;
        record.setScanTypeCode(text);
        // Runs after column_text_05 is applied, so a stored sequence overwrites serialNumber with
        // its full id.
        record.setSequence(AppExtKt.parseObject(data.column_text_08, SequenceId.class));
        record.setStatus(data.column_text_12);
        record.setPayload(AppExtKt.decryptString(data.column_text_13));
        record.setUpdateTime(new DateTime(data.column_integer_01));
        // The DateTime round trip keeps the same millisecond value from columnInteger24.
        record.setCreateTime((new DateTime(data.columnInteger24)).getMillis());
        return record;
    }

    public static final class CreateTimeComparator<T> implements Comparator<T> {
        // Newest records first.
        @Override
        public final int compare(final T first, final T second) {
            // Both arguments are cast to SmsRecord, so the comparator works only on record lists;
            // comparing second to first reverses the natural createTime order, and equal times
            // compare as 0.
            return ComparisonsKt.compareValues(((SmsRecord) second).getCreateTime(), ((SmsRecord) first).getCreateTime());
        }
    }
}
