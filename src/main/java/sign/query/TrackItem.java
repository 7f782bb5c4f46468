/*
 * Gson-mapped tracking event with a type id and code, a company type, a scan time and the scanning
 * employee; only the scan time has a getter, returned as is and possibly null.
 */
package sign.query;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

public final class TrackItem {

    @SerializedName("typeid")
    private String typeId;
    @SerializedName("typecode")
    private String typeCode;
    @SerializedName("corptype")
    private Integer corpType;
    @SerializedName("scantime")
    private DateTime scanTime;
    @SerializedName("scanemployee")
    private String scanEmployee;

    public final DateTime getScanTime() {
        return scanTime;
    }
}
