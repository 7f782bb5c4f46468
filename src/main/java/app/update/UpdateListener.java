/*
 * Receives check and download events; AppUpdater always posts them to the main thread.
 */
package app.update;

public interface UpdateListener {
    //=====================check update =========================
    void onCheckStart();

    void onCheckResult(boolean hasUpdate);

    void onCheckError(String error, Throwable throwable);

    //=====================download apk =========================
    void onDownloadStart();

    /**
     * A percent from 0 to 99 while downloading, then exactly 100 just before onDownloadFinished.
     */
    void onProgress(long progress);

    void onDownloadFinished();

    void onDownloadError(String error, Throwable throwable);
}
