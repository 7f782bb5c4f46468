package employee;

import com.google.gson.annotations.SerializedName;

/**
 * Setter-only payload carrying an employee code and name under their @SerializedName keys.
 */
public final class EmployeeNameRequest {
    @SerializedName("employeecode")
    private String employeeCode;
    @SerializedName("employeename")
    private String employeeName;

    public final void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public final void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }
}
