/*
 * Receives an upload's start, byte progress against the total, and its success or failure result.
 */
package upload;

/**
 * 上传事件监听器
 */
public interface UploadListener {

    void onUploadStart(UploadObject object);

    void onUploadProgress(UploadObject object, long progressBytes, long totalBytes);

    void onUploadSuccess(UploadObject object, UploadResult result);

    void onUploadFailure(UploadObject object, UploadResult result);
}
