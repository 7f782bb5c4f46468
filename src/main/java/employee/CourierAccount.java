/*
 * Mutable Gson-mapped account record. JSON fills the keyed fields, callers read them through
 * getters and change some of them through setters, and copyFrom overwrites one instance from
 * another. selected and transientCode hold local state that Gson's default settings also skip
 * because the fields are transient.
 */
package employee;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

/**
 * Account record with a @SerializedName key on each serialized field. selected and transientCode are
 * transient, so Java serialization skips them and they carry no key.
 */
public final class CourierAccount {
    /**
     * Stays 0 when the JSON has no corptype key. It has no setter, so only deserialization or
     * copyFrom changes it.
     */
    @SerializedName("corptype")
    private int corpType;
    @SerializedName("deviceid")
    private String deviceId;
    @SerializedName("dispatchareacode")
    private String dispatchAreaCode;
    @SerializedName("dolphinemployeecode")
    private String dolphinEmployeeCode;
    /**
     * Has no getter or setter, so it is read and written only by JSON mapping and copyFrom.
     */
    @SerializedName("dolphinsitecode")
    private String dolphinSiteCode;
    @SerializedName("employeecode")
    private String employeeCode;
    @SerializedName("employeename")
    private String employeeName;
    @SerializedName("employeepassword")
    private String employeePassword;
    /**
     * Read-only from outside, since only deserialization or copyFrom sets it.
     */
    @SerializedName("errormessage")
    private String errorMessage;
    @SerializedName("phone")
    private String phone;
    @SerializedName("presitecode")
    private String preSiteCode;
    @SerializedName("presitename")
    private String preSiteName;
    /**
     * copyFrom does not copy this field, so a copy target keeps its own selection state.
     */
    public transient boolean selected;
    @SerializedName("sitecode")
    private String siteCode;
    @SerializedName("sitename")
    private String siteName;
    /**
     * Transient yet copied by copyFrom, so it survives in-memory copies but not a round trip
     * through a default Gson.
     */
    public transient String transientCode;
    @SerializedName("vehiclenumber")
    private String vehicleNumber;

    public final void setPreSiteCode(String preSiteCode) {
        this.preSiteCode = preSiteCode;
    }

    public final void setPreSiteName(String preSiteName) {
        this.preSiteName = preSiteName;
    }

    public final void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public final void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public final void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    /**
     * Overwrites this object with every field of data except selected, assigning the values
     * directly. They are Strings and an int, so the two objects share no mutable state afterward.
     * Null data is rejected by Kotlin's parameter check, which names the parameter "o".
     */
    public final void copyFrom(CourierAccount data) {
        Intrinsics.checkNotNullParameter(data, "o");
        this.dolphinEmployeeCode = data.dolphinEmployeeCode;
        this.transientCode = data.transientCode;
        this.corpType = data.corpType;
        this.dolphinSiteCode = data.dolphinSiteCode;
        this.employeeCode = data.employeeCode;
        this.employeeName = data.employeeName;
        this.employeePassword = data.employeePassword;
        this.phone = data.phone;
        this.deviceId = data.deviceId;
        this.dispatchAreaCode = data.dispatchAreaCode;
        this.errorMessage = data.errorMessage;
        this.siteCode = data.siteCode;
        this.siteName = data.siteName;
        this.preSiteCode = data.preSiteCode;
        this.preSiteName = data.preSiteName;
        this.vehicleNumber = data.vehicleNumber;
    }

    public final int getCorpType() {
        return this.corpType;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getDispatchAreaCode() {
        return this.dispatchAreaCode;
    }

    public final String getDolphinEmployeeCode() {
        return this.dolphinEmployeeCode;
    }

    /**
     * Returns whatever setTransientCode or copyFrom last stored. Gson never fills it, so it is
     * null on a freshly deserialized object.
     */
    public final String getTransientCode() {
        return this.transientCode;
    }

    public final String getEmployeeCode() {
        return this.employeeCode;
    }

    public final String getEmployeeName() {
        return this.employeeName;
    }

    public final String getEmployeePassword() {
        return this.employeePassword;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * False on a new or deserialized object, because Gson does not set transient fields.
     */
    public final boolean isSelected() {
        return this.selected;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getPreSiteCode() {
        return this.preSiteCode;
    }

    public final String getPreSiteName() {
        return this.preSiteName;
    }

    public final String getSiteCode() {
        return this.siteCode;
    }

    public final String getSiteName() {
        return this.siteName;
    }

    public final String getVehicleNumber() {
        return this.vehicleNumber;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setDispatchAreaCode(String dispatchAreaCode) {
        this.dispatchAreaCode = dispatchAreaCode;
    }

    public final void setDolphinEmployeeCode(String dolphinEmployeeCode) {
        this.dolphinEmployeeCode = dolphinEmployeeCode;
    }

    public final void setTransientCode(String transientCode) {
        this.transientCode = transientCode;
    }

    public final void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public final void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    /**
     * Stored as given and, unlike selected, written out under the employeepassword key.
     */
    public final void setEmployeePassword(String employeePassword) {
        this.employeePassword = employeePassword;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }
}
