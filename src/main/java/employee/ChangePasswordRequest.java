/*
 * Payload for a password change: callers fill it through setters, and Gson serializes the four
 * keyed fields.
 */
package employee;

import com.google.gson.annotations.SerializedName;

/**
 * Only setters exist; each field carries the key named in its @SerializedName annotation.
 */
public final class ChangePasswordRequest {
    /**
     * The fields have no initializers, so any field whose setter is never called stays null when
     * the object is serialized.
     */
    @SerializedName("employeecode")
    private String employeeCode;
    @SerializedName("newpassword")
    private String newPassword;
    @SerializedName("oldpassword")
    private String oldPassword;
    @SerializedName("ownersitecode")
    private String ownerSiteCode;

    public final void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public final void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public final void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public final void setOwnerSiteCode(String ownerSiteCode) {
        this.ownerSiteCode = ownerSiteCode;
    }
}
