/*
 * A Gson-mapped device report whose JSON keys are lowercase words without separators. System type,
 * version and model are filled from android.os.Build as each instance is created. The identifier
 * fields start null and are filled through setters before the object is serialised.
 */
package courier;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

public final class DeviceInfo {

    @SerializedName("systemtype")
    private String systemType = "Android";

    @SerializedName("systemversion")
    private String systemVersion = Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;

    @SerializedName("devicemodel")
    private String deviceModel = Build.MANUFACTURER + "," + Build.MODEL;

    @SerializedName("phonenumber")
    private String phoneNumber;

    @SerializedName("imei")
    private String imei;

    @SerializedName("imsi")
    private String imsi;

    /**
     * The Java name differs from its JSON key, so renaming the field leaves the wire key as
     * sdevicesn.
     */
    @SerializedName("sdevicesn")
    private String serialNumber;

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    @SerializedName("meid")
    private String meid;

    @SerializedName("buildserial")
    private String buildSerial;

    @SerializedName("deviceid")
    private String deviceId;

    @SerializedName("androidid")
    private String androidId;

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getMeid() {
        return this.meid;
    }

    public final void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public final void setBuildSerial(String buildSerial) {
        this.buildSerial = buildSerial;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final void setImei(String imei) {
        this.imei = imei;
    }

    public final void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public final void setMeid(String meid) {
        this.meid = meid;
    }
}
