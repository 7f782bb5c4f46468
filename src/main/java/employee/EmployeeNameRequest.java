package employee;

import q9.c_2;

/**
 * Setter-only payload carrying an employee code and name under their c_2 keys.
 */
public final class EmployeeNameRequest {
    @c_2("employeecode")
    private String employeeCode;
    @c_2("employeename")
    private String employeeName;

    public final void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public final void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }
}
