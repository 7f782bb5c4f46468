/*
 * Gson-mapped reply carrying a success flag and an error message. An absent key leaves false or
 * null.
 */
package employee;

import com.google.gson.annotations.SerializedName;

public final class BaseResponse {
    @SerializedName("errormessage")
    private String errorMessage;
    @SerializedName("success")
    private boolean success;

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final boolean isSuccess() {
        return this.success;
    }
}
