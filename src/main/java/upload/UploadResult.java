/*
 * Outcome of one upload, made through the two factories. The field that does not apply is set to
 * an empty string rather than left null.
 */
package upload;

/**
 * 上传结果
 */
public class UploadResult {
    /**
     * Only the success factory sets this to true.
     */
    public boolean success;
    public String url;
    public String errorMessage;

    public static UploadResult failure(String message) {
        UploadResult result = new UploadResult();
        result.success = false;
        result.errorMessage = message;
        result.url = "";
        return result;
    }

    public static UploadResult success(String url) {
        UploadResult result = new UploadResult();
        result.success = true;
        result.errorMessage = "";
        result.url = url;
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isSuccess() {
        return this.success;
    }

}
