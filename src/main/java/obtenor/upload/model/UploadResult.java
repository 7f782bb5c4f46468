/*
 * Immutable outcome that can only come from the two factories, so a success always has a null
 * reason and a failure always has a null key.
 */
package obtenor.upload.model;

/**
 * The outcome of an upload: the OSS object key on success, the reason on failure.
 */
public class UploadResult {
    private final boolean success;
    private final String ossObjectKey;
    private final String failureReason;

    private UploadResult(boolean success, String ossObjectKey, String failureReason) {
        this.success = success;
        this.ossObjectKey = ossObjectKey;
        this.failureReason = failureReason;
    }

    public static UploadResult success(String ossObjectKey) {
        return new UploadResult(true, ossObjectKey, null);
    }

    public static UploadResult failure(String reason) {
        return new UploadResult(false, null, reason);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getOssObjectKey() {
        return ossObjectKey;
    }

    public String getFailureReason() {
        return failureReason;
    }

    /** The failure reason, or the object key of a success. */
    public String getMessage() {
        // Example: success("a/b.zip") gives "a/b.zip" and failure("timeout") gives "timeout".
        return success ? ossObjectKey : failureReason;
    }
}
