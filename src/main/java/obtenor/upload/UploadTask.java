/*
 * Uploads one job, or a merged batch of jobs, to OSS as a single zip. It reports the outcome to
 * each job's listener on the main thread and to the database through UploadManager. call prepares
 * the archive, credentials and client, then starts an asynchronous put and returns null. The
 * outcome arrives later through onSuccess or onFailure on this same object, which also receives
 * progress; failures before the put starts are handled inside call.
 */
package obtenor.upload;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import obtenor.config.UploadConfig;
import obtenor.exception.InvalidTokenException;
import obtenor.exception.ShutdownException;
import obtenor.exception.StsFetchException;
import obtenor.upload.model.UploadJob;
import obtenor.upload.model.UploadListener;
import obtenor.upload.model.UploadObject;
import obtenor.upload.model.UploadResult;
import obtenor.util.FileUtils;
import obtenor.util.LogConfig;
import compress.CompressException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Implements the OSS progress and completion callbacks itself, so one instance serves one put, and
 * zipPath is state shared between call and those callbacks.
 */
public class UploadTask implements Callable<UploadResult>, OSSProgressCallback<PutObjectRequest>,
        OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    public UploadManager manager;
    public List<UploadJob> jobs;

    public String zipPath;

    public UploadTask(UploadManager manager, List<UploadJob> jobs) {
        this.manager = manager;
        this.jobs = jobs;
    }

    @Override
    public UploadResult call() {
        try {
            // 已关闭
            if (manager.isShutdown()) {
                throw new ShutdownException();
            }

            final UploadConfig config = manager.getConfig();
            // Listeners hear onUploadStart before the token wait, which may block while another
            // task fetches credentials.
            notifyStart();

            // 获取有效的STS Token
            StsCredentials2 credentials = manager.waitForStsToken();

            String filePath;
            String fileName;
            String callbackBody;
            List<UploadCallbackKeyValue> extraParams;

            // A single job zips its own files and uses its own name and callback body; zipPath is
            // assigned only in the batch branch.
            if (jobs.size() == 1) {
                // 只有一个任务
                UploadJob job = jobs.get(0);
                filePath = job.zipFiles(manager.createTempZipPath());
                fileName = job.getFileName();
                callbackBody = job.getCallbackBody();
                extraParams = job.getExtraParams();
            } else {
                // 批量上传,合并文件
                List<String> files = new ArrayList<>();
                extraParams = new ArrayList<>();
                // Extra parameters of all jobs are merged so the one callback carries them all;
                // jobs with none are skipped.
                for (UploadJob job : jobs) {
                    List<String> temp = job.getFilePaths();
                    files.addAll(temp);
                    if (job.getExtraParams() != null) {
                        extraParams.addAll(job.getExtraParams());
                    }
                }
                filePath = manager.createTempZipPath();
                // 压缩文件
                FileUtils.zip(files.toArray(new String[0]), filePath);
                zipPath = filePath;

                // Batch archives get a random UUID name, placed under the configured folder when
                // one is set, e.g. folder logs gives logs/<uuid>.zip.
                fileName = UUID.randomUUID() + ".zip";

                // 拼接为带文件夹路径的完整文件名
                if (!TextUtils.isEmpty(config.getFolder())) {
                    fileName = config.getFolder() + '/' + fileName;
                }
                // No single job's callback body fits a merged batch, so none is sent.
                callbackBody = null;
            }

            // -1 means unset, and the largest non-negative value over all jobs wins. Example:
            // timeouts -1, 3000 and 5000 give 5000; if every job has -1, the config timeout is
            // used.
            int multiTimeout = -1;
            int multiRetry = -1;
            for (UploadJob job : jobs) {
                if (job.getTimeout() > -1 && job.getTimeout() > multiTimeout) {
                    multiTimeout = job.getTimeout();
                }
                if (job.getRetryCount() > -1 && job.getRetryCount() > multiRetry) {
                    multiRetry = job.getRetryCount();
                }
            }

            int timeout = multiTimeout == -1 ? config.getTimeout() : multiTimeout;
            int retry = multiRetry == -1 ? config.getRetryCount() : multiRetry;
            // Throws InvalidTokenException if the token's code is not 200, which the first catch
            // handles.
            OSS oss = manager.createOssClient(credentials, timeout, retry);

            // key 由文件存储路径和文件名拼接而成
            String key = FileUtils.buildObjectKey(credentials.fileStoreDir, fileName);
            // The object key joins the server-provided fileStoreDir with the file name.
            PutObjectRequest request = new PutObjectRequest(config.getBucket(), key, filePath);
            // 自动上传CRC到OSS服务端进行校验
            request.setCRC64(OSSRequest.CRC64Config.YES);
            request.setProgressCallback(this);

            // The server's upload callback address, callbackBody and extraParams are attached to
            // the request for OSS to call after the put.
            String hostUrl = config.getServerUrl() + "/api/ali/uploadCallback";
            FileUtils.setCallback(request, hostUrl, callbackBody, extraParams);
            // Returns at once; null is returned because the result arrives only through the
            // callbacks.
            oss.asyncPutObject(request, this);
            return null;
        } catch (ShutdownException | StsFetchException | InvalidTokenException | IOException | CompressException e) {
            // Expected failures: each job is recorded as failed, then notifyFailure cleans up,
            // finishes the jobs and tells the listeners.
            UploadResult result = UploadResult.failure(e.getMessage());
            for (UploadJob job : jobs) {
                manager.recordFailure(job.getId(), result);
            }
            if (LogConfig.debug) {
                e.printStackTrace();
            }
            notifyFailure(result);
            return result;
        } catch (Exception e) {
            UploadResult result = UploadResult.failure(e.getMessage());
            for (UploadJob job : jobs) {
                manager.recordFailure(job.getId(), result);
            }
            // In strict mode the exception leaves call after the failure is recorded, and
            // listeners get no failure callback.
            if (LogConfig.strict) {
                throw e;
            } else {
                if (LogConfig.debug) {
                    e.printStackTrace();
                }
                notifyFailure(result);
                return result;
            }
        }
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        // The success result carries the OSS object key actually used.
        UploadResult uploadResult = UploadResult.success(request.getObjectKey());
        notifySuccess(uploadResult);
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        // A client-side error is preferred over a service error; if both are null the failure
        // reason is empty.
        String message = "";
        if (clientException != null) {
            message = "clientException:" + clientException.getMessage();
        } else if (serviceException != null) {
            message = "serviceException:" + serviceException.getMessage();
        }
        UploadResult uploadResult = UploadResult.failure(message);
        notifyFailure(uploadResult);
    }

    @Override
    public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
        // One progress value covers the whole archive, so every job in a batch sees the same
        // numbers.
        notifyProgress(currentSize, totalSize);
    }

    public final void notifyStart() {
        for (final UploadJob job : jobs) {
            final UploadObject jobObject = job.getObject();
            FileUtils.log("onUploadStart: jobObjectKey=" + jobObject.getKey());

            final UploadListener listener = job.getListener();
            // A listener is posted to only when the job allows notification and has one; posting
            // throws ShutdownException after shutdown.
            if (job.isNotifyEnabled() && listener != null) {
                manager.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadStart(jobObject);
                    }
                });
            }
        }
    }

    public final void notifyProgress(final long currentSize, final long totalSize) {
        for (UploadJob job : jobs) {
            final UploadObject jobObject = job.getObject();
            FileUtils.log("onUploadProgress: jobObjectKey=" + jobObject.getKey()
                    + ", currentSize=" + currentSize + ", totalSize=" + totalSize);
            final UploadListener listener = job.getListener();
            if (job.isNotifyEnabled() && listener != null) {
                manager.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadProgress(jobObject, currentSize, totalSize);
                    }
                });
            }
        }
    }

    public final void notifyFailure(final UploadResult result) {
        // Deletes the merged archive first, then finishes and records each job.
        if (!TextUtils.isEmpty(zipPath)) {
            FileUtils.delete(zipPath);
        }
        for (final UploadJob job : jobs) {
            job.finish();

            final UploadObject jobObject = job.getObject();
            // jobObject is null-checked for logging only; the listener still receives it as it is.
            FileUtils.log("onUploadFailure: jobObjectKey=" + (jobObject != null ? jobObject.getKey() : null)
                    + ", failureReason=" + result.getFailureReason());

            // 更新数据库状态
            manager.recordFailure(job.getId(), result);

            final UploadListener listener = job.getListener();
            if (job.isNotifyEnabled() && listener != null) {
                manager.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadFailure(jobObject, result);
                    }
                });
            }
        }
    }

    public final void notifySuccess(final UploadResult result) {
        if (!TextUtils.isEmpty(zipPath)) {
            FileUtils.delete(zipPath);
        }
        for (final UploadJob job : jobs) {
            // Each job is finished and recorded as 200 before its files are deleted and its
            // listener is told.
            job.finish();

            final UploadObject jobObject = job.getObject();
            FileUtils.log("onUploadSuccess: jobObjectKey=" + jobObject.getKey()
                    + ", ossObjectKey=" + result.getOssObjectKey());
            // 更新数据库状态
            manager.recordSuccess(job.getId(), result);

            // 删除本地文件
            if (jobObject.isMultiple()) {
                // Source files are deleted only for objects marked multiple; other objects keep
                // their local files after success.
                for (String file : jobObject.getFiles()) {
                    FileUtils.delete(file);
                }
            }

            // 上传成功提醒
            final UploadListener listener = job.getListener();
            if (job.isNotifyEnabled() && listener != null) {
                manager.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadSuccess(jobObject, result);
                    }
                });
            }
        }
    }

}
