/*
 * Holds one scan record as read from JSON through Gson, with each field mapped from the lowercase
 * key in its @SerializedName. Getters return the raw values. getDetailText picks one extra line of
 * text based on the scan type. It uses the signer for a sign scan, the problem type for a problem
 * scan, and gives an empty string otherwise. formatScanTime renders the scan time as a display
 * string.
 */
package push;

import app.ext.AppExtKt;

import org.joda.time.DateTime;

import courier.ParcelStatus;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Record {

    @SerializedName("billcode")
    private String billCode;

    @SerializedName("sitecode")
    private String siteCode;

    @SerializedName("sitename")
    private String siteName;

    /**
     * Numeric fields are boxed Integers, so a key missing from the JSON leaves them null rather
     * than 0.
     */
    @SerializedName("corptype")
    private Integer corpType;

    @SerializedName("corptypename")
    private String corpTypeName;

    /**
     * 操作码
     */
    @SerializedName("scantype")
    private String scanType;

    /**
     * 操作名称
     */
    @SerializedName("scantypename")
    private String scanTypeName;

    /**
     * 处理时间
     */
    @SerializedName("processtime")
    private DateTime processTime;

    /**
     * 扫码时间
     */
    @SerializedName("scantime")
    private DateTime scanTime;

    /**
     * 扫码批次号
     */
    @SerializedName("scanguid")
    private String scanGuid;

    /**
     * 处理状态编码
     */
    @SerializedName("processstatus")
    private Integer processStatus;

    /**
     * 处理状态
     */
    @SerializedName("processstatusname")
    private String processStatusName;

    /**
     * 员工工号
     */
    @SerializedName("employeecode")
    private String employeeCode;

    /**
     * 员工姓名
     */
    @SerializedName("employeename")
    private String employeeName;

    @SerializedName("failedtype")
    private Integer failedType;
    /**
     * 失败原因
     */
    @SerializedName("failurereason")
    private String failureReason;

    /**
     * 问题件类型
     */
    @SerializedName("problemtypename")
    private String problemTypeName;

    /**
     * 问题件描述
     */
    @SerializedName("problemdescription")
    private String problemDescription;

    /**
     * 签收人
     */
    @SerializedName("signman")
    private String signMan;

    public final String getBillCode() {
        return billCode;
    }

    public final Integer getCorpType() {
        return corpType;
    }

    public final String getCorpTypeName() {
        return corpTypeName;
    }

    public final String getFailureReason() {
        return failureReason;
    }

    public final String getProblemDescription() {
        return problemDescription;
    }

    public final String getProblemTypeName() {
        return problemTypeName;
    }

    public final DateTime getProcessTime() {
        return processTime;
    }

    public final Integer getProcessStatus() {
        return processStatus;
    }

    public final String getEmployeeCode() {
        return employeeCode;
    }

    public final DateTime getScanTime() {
        return scanTime;
    }

    public final String getScanType() {
        return scanType;
    }

    public final String getScanTypeName() {
        return scanTypeName;
    }

    public final String getSignMan() {
        return signMan;
    }

    /**
     * The result depends on scanType alone, and at most one prefixed line comes back. For example,
     * a sign scan with signMan "A" yields the sign label followed by "A". A sign scan with null or
     * empty signMan, or any other scan type, yields "".
     */
    public final CharSequence getDetailText() {
        String desc = "";
        // Intrinsics.areEqual is the Kotlin runtime's null-safe equality, so a null scanType
        // matches neither code and falls through to the empty result.
        if (Intrinsics.areEqual(scanType, ParcelStatus.SIGN.getCode())) {
            if (signMan == null || signMan.length() == 0) {
                return desc;
            }
            desc = "签收人：" + signMan;
            return desc;
        }
        // Checked only when the scan is not a sign scan; an empty problem type gives "" instead of
        // a bare label.
        if (Intrinsics.areEqual(scanType, ParcelStatus.PROBLEM.getCode())) {
            if (problemTypeName == null || problemTypeName.length() == 0) {
                return desc;
            }
            desc = "问题件类型：" + problemTypeName;
            return desc;
        }
        return desc;
    }

    /**
     * Formats with the pattern year/month/day hour:minute, for example 2000/01/02 03:04. The
     * handling of a null scanTime is left to AppExtKt.formatDate.
     */
    public final String formatScanTime() {
        return AppExtKt.formatDate(
                this.scanTime,
                "yyyy/MM/dd HH:mm");
    }
}
