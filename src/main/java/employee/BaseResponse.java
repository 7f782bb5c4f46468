package employee;

import q9.c_2;

/**
 * Read-only. success is false and errorMessage null until the fields are populated.
 */
public final class BaseResponse {
    @c_2("errormessage")
    private String errorMessage;
    @c_2("success")
    private boolean success;

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final boolean isSuccess() {
        return this.success;
    }
}
