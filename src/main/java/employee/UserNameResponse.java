/*
 * Gson-mapped reply holding only the employeename value, which is null when the key is missing.
 */
package employee;

import com.google.gson.annotations.SerializedName;

public final class UserNameResponse {
    @SerializedName("employeename")
    private String employeeName;

    public final String getEmployeeName() {
        return this.employeeName;
    }
}
