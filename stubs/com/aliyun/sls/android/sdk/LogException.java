/* Stand-in for the Aliyun log service Android SDK (com.aliyun.sls.android.sdk), which no registry here serves: posts each log group as JSON to the endpoint the client was configured with. Called members only. */
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {
    private final String errorCode;

    public LogException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
