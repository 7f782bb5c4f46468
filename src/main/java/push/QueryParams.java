/*
 * Holds the filters for a record query: a time window, scan types, a site code, employee codes and
 * monitor-group types. Gson writes each field under the lowercase key in its @SerializedName.
 * Values are set through the setters and cannot be read back from this class.
 */
package push;

import java.util.List;

import org.joda.time.DateTime;
import com.google.gson.annotations.SerializedName;

/**
 * 输入参数
 */
public final class QueryParams {

    /**
     * Start of the query window; paired with toTime to bound the search.
     */
    @SerializedName("fromtime")
    private DateTime fromTime;

    /**
     * 结束时间
     */
    @SerializedName("totime")
    private DateTime toTime;

    /**
     * 操作码
     */
    @SerializedName("scantypelist")
    private List<String> scanTypes;

    /**
     * 站点编码
     */
    @SerializedName("scansitecode")
    private String siteCode;

    /**
     * 工号列表
     */
    @SerializedName("employeecodelist")
    private List<String> employeeCodes;

    /**
     * 传入监控组类型
     */
    @SerializedName("gpprocesslist")
    private List<Integer> gpProcesses;

    /**
     * Each setter stores the given reference as is, so later changes to a caller's list show up in
     * this object.
     */
    public final void setEmployeeCodes(List<String> employeeCodes) {
        this.employeeCodes = employeeCodes;
    }

    public final void setFromTime(DateTime fromTime) {
        this.fromTime = fromTime;
    }

    public final void setGpProcesses(List<Integer> gpProcesses) {
        this.gpProcesses = gpProcesses;
    }

    public final void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public final void setScanTypes(List<String> scanTypes) {
        this.scanTypes = scanTypes;
    }

    public final void setToTime(DateTime toTime) {
        this.toTime = toTime;
    }
}
