/*
 * Holds the state of one upload, either restored from a stored JobRecord or built from an
 * UploadObject and UploadConfig. Each constructor links the job to an UploadObject through a
 * crosswise field mapping that UploadObject(UploadJob) reverses, so target, job and rebuilt target
 * agree. mergeTo picks the file to send and records any merged copy in tempPath, which
 * deleteTempFile later removes.
 */
package upload;

import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import compress.CompressException;
import config.UploadConfig;
import files.FileUtils;
import storage.FileTarget;
import storage.JobRecord;

/**
 * 上传任务
 */
public final class UploadJob {

    public boolean autoMerge;
    public boolean overwrite;
    public boolean finished;
    public boolean resumable;

    public int retryCount;
    public int partSize;
    public String fileName;
    public String objectKey;
    public String contentType;

    public long uploadedBytes;
    public String tempPath;
    public String uploadId;

    public List<Long> partIds;
    public List<String> targets;

    public UploadObject options;
    /**
     * Held weakly so the job does not keep the listener alive.
     */
    public WeakReference<UploadListener> listenerRef;

    /**
     * Stored flags count as true only when equal to 1, so null or 0 give false. Part ids JSON that
     * fails to parse leaves partIds with whatever ids were read before the error. Resumable is
     * reset and no listener is attached.
     */
    public UploadJob(JobRecord record, List<FileTarget> fileTargets) {
        this.uploadedBytes = record.uploadedBytes;
        this.fileName = record.fileName;
        this.contentType = record.contentType;
        this.objectKey = record.objectKey;

        this.targets = new ArrayList<>();
        for (FileTarget fileTarget : fileTargets) {
            this.targets.add(fileTarget.path);
        }

        this.overwrite = record.overwrite;
        this.retryCount = record.retryCount;
        this.partSize = record.partSize;
        this.resumable = false;
        this.listenerRef = null;

        this.autoMerge = record.autoMerge != null && record.autoMerge == 1;
        this.finished = record.finished != null && record.finished == 1;
        this.uploadId = record.uploadId;

        this.partIds = new ArrayList<>();
        if (record.partIdsJson != null) {
            try {
                JSONArray partIdArray = new JSONArray(record.partIdsJson);
                for (int i = 0; i < partIdArray.length(); i++) {
                    this.partIds.add(partIdArray.getLong(i));
                }
            } catch (JSONException ignored) {
            }
        }

        // Built last, once every job field it reads is set.
        this.options = new UploadObject(this);
    }

    /**
     * Retry count takes the target's part size when that is zero or more, else the config's retry
     * count. Part size takes the target's retry count or the config's part size. Example: part
     * size -1 and retry count 3 give the config retry count and part size 3. With a null target
     * only name, content type, byte count and resumable are set.
     */
    public UploadJob(UploadObject target, boolean resumable, UploadListener listener, UploadConfig requiredConfig) {
        this.uploadedBytes = 0L;
        this.fileName = requiredConfig.getFileName();
        this.contentType = requiredConfig.getContentType();
        requiredConfig.prepare();

        this.resumable = resumable;
        if (target != null) {
            this.objectKey = target.getKey();
            this.targets = target.getTargets();

            this.overwrite = target.isMultipart();
            this.retryCount = target.getPartSize() > -1 ? target.getPartSize() : requiredConfig.getRetryCount();
            this.partSize = target.getRetryCount() > -1 ? target.getRetryCount() : requiredConfig.getPartSize();

            this.listenerRef = (listener != null) ? new WeakReference<>(listener) : null;
            this.autoMerge = target.isOverwrite();
            this.finished = target.isKeyRequired();
            this.uploadId = target.getContentType();
            this.partIds = target.getPartIds();
            this.options = target;
        }
    }

    public void deleteTempFile() {
        if (!TextUtils.isEmpty(tempPath)) {
            FileUtils.deleteFile(tempPath);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public List<Long> getPartIds() {
        return partIds;
    }

    /**
     * Returns null with no log when no listener was given, and null with a log entry once it has
     * been collected.
     */
    public UploadListener getListener() {
        if (this.listenerRef != null) {
            UploadListener listener = this.listenerRef.get();
            if (listener == null) {
                FileUtils.log("Listener of is recycled. ObjectKey:" + getObjectKey());
            }
            return listener;
        }
        return null;
    }

    public int getPartSize() {
        return this.partSize;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public String getUploadId() {
        return this.uploadId;
    }

    public List<String> getTargets() {
        return this.targets;
    }

    /**
     * For a multipart target the files are merged into path, which is kept as tempPath for
     * deleteTempFile. Otherwise tempPath is cleared and the single target's path is returned.
     */
    public String mergeTo(String path) throws CompressException {
        String filePath;
        if (this.options.isMultipart()) {
            //multiple file, merge files.
            File file = new File(path);
            FileUtils.mergeFiles(this.options.getTargets().toArray(new String[0]), path);
            tempPath = file.getPath();
            filePath = tempPath;
        } else {
            tempPath = "";
            filePath = this.options.getTargets().get(0);
        }
        return filePath;
    }

    public UploadObject getOptions() {
        return options;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isResumable() {
        return resumable;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isAutoMerge() {
        return autoMerge;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setUploadedBytes(long partialUploadedBytes) {
        this.uploadedBytes = partialUploadedBytes;
    }
}
