/*
 * A Gson-mapped error body from the server. Only the message, the error message and the error code
 * have getters; the request id, exception type and stack trace are mapped but kept private.
 */
package courier;

import com.google.gson.annotations.SerializedName;

public final class ErrorResponse {

    public final String getMessage() {
        return this.message;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    @SerializedName("errorcode")
    private int errorCode;

    @SerializedName("errormessage")
    private String errorMessage;

    @SerializedName("requestid")
    private String requestId;

    @SerializedName("message")
    private String message;

    @SerializedName("exceptiontype")
    private String exceptionType;

    @SerializedName("stacktrace")
    private String stackTrace;
}
