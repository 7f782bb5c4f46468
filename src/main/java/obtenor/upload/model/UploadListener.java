/*
 * Each callback names its UploadObject; progress gives the bytes done and the total, and success
 * and failure each carry an UploadResult.
 */
package obtenor.upload.model;

/**
 * Upload events of one object, called on the main thread.
 */
public interface UploadListener {
    void onUploadStart(UploadObject object);

    void onUploadProgress(UploadObject object, long progressBytes, long totalBytes);

    void onUploadSuccess(UploadObject object, UploadResult result);

    void onUploadFailure(UploadObject object, UploadResult result);
}
