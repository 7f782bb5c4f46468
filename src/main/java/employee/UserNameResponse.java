package employee;

import q9.c_2;

/**
 * No setter, so employeeName stays null unless filled in some other way.
 */
public final class UserNameResponse {
    @c_2("employeename")
    private String employeeName;

    public final String getEmployeeName() {
        return this.employeeName;
    }
}
