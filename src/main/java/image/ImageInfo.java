/*
 * Maps photo metadata to and from a generic DataSource row. createEntity fills fixed columns, and
 * convert reads the same columns into a new ImageInfo. The row's key column is built from the scan
 * type's code plus the bill code. The scan type column, however, stores the enum name so that
 * valueOf can restore it.
 */
package image;

import com.ixvoro.android.kit.tool.sqlite.DataSource;
import com.ixvoro.android.kit.tool.sqlite.DataSourceConverter;

import org.joda.time.DateTime;

import courier.ParcelStatus;

/**
 * A photo of a scan that has been uploaded (or kept for a retry), stored locally under the key of
 * its scan type and bill code.
 */
public final class ImageInfo implements DataSourceConverter<ImageInfo> {
    private String path;
    private String billCode;
    private String fileName;
    private String ossKey;
    private ParcelStatus scanType;
    private DateTime createTime;
    private String scanGuid;

    /**
     * Example: a scan type whose code is "10" and bill code "A1" give "ImageInfo10A1". A null scan
     * type adds no prefix, and Java string concatenation turns a null bill code into "null".
     */
    public String buildKey(ParcelStatus scanType, String billCode) {
        return buildKey((scanType == null ? "" : scanType.getCode()) + billCode);
    }

    public String buildKey(String trackNo) {
        return "ImageInfo" + trackNo;
    }

    @Override
    public DataSource createEntity() {
        DataSource row = new DataSource();
        row.columnText28 = buildKey(scanType, billCode);
        // A missing createTime is stored as the current time, so every row ends up with a time
        // value.
        row.columnInteger24 = createTime == null ? System.currentTimeMillis() : createTime.getMillis();
        row.columnText31 = path;
        row.columnText33 = billCode;
        row.columnText43 = fileName;
        row.columnText45 = ossKey;
        // The scan type is stored by enum name, not by its code, because convert restores it with
        // valueOf.
        row.columnText47 = scanType == null ? null : scanType.name();
        row.columnText49 = scanGuid;
        return row;
    }

    @Override
    public ImageInfo convert(DataSource row) {
        ImageInfo info = new ImageInfo();
        info.path = row.columnText31;
        info.billCode = row.columnText33;
        info.fileName = row.columnText43;
        info.ossKey = row.columnText45;
        // Enum valueOf throws IllegalArgumentException if the stored name no longer matches a
        // ParcelStatus constant.
        info.scanType = row.columnText47 == null ? null : ParcelStatus.valueOf(row.columnText47);
        info.scanGuid = row.columnText49;
        info.createTime = new DateTime(row.columnInteger24);
        return info;
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getBillCode() { return billCode; }
    public void setBillCode(String billCode) { this.billCode = billCode; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getOssKey() { return ossKey; }
    public void setOssKey(String ossKey) { this.ossKey = ossKey; }
    public ParcelStatus getScanType() { return scanType; }
    public void setScanType(ParcelStatus scanType) { this.scanType = scanType; }
    public DateTime getCreateTime() { return createTime; }
    public void setCreateTime(DateTime createTime) { this.createTime = createTime; }
    public String getScanGuid() { return scanGuid; }
    public void setScanGuid(String scanGuid) { this.scanGuid = scanGuid; }
}
