package employee;

import q9.c_2;

/**
 * Only setters exist; each field carries the key named in its c_2 annotation.
 */
public final class ChangePasswordRequest {
    @c_2("employeecode")
    private String employeeCode;
    @c_2("newpassword")
    private String newPassword;
    @c_2("oldpassword")
    private String oldPassword;
    @c_2("ownersitecode")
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
