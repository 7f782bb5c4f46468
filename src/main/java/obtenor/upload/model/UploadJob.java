/*
 * Pairs an UploadObject with its listener, config and notify flag, and prepares the one file that
 * is actually sent. zipFiles chooses that file: the lone local file as it is, or a zip written at
 * the given path. The zip's path is remembered so that finish can remove it afterwards. finish
 * must therefore run only after a zipped upload has used the file, and a second call does nothing
 * because the path is cleared. getFileName gives the matching upload name.
 */
package obtenor.upload.model;

import compress.CompressException;
import java.io.File;
import java.util.Collections;
import java.util.List;
import obtenor.config.UploadConfig;
import obtenor.upload.UploadCallbackKeyValue;
import obtenor.util.FileUtils;

/**
 * One queued upload of one object; its id is the row id of its JobRecord. A single file goes up
 * as it is under its remote path; several files go up as one zip.
 */
public class UploadJob {
    /**
     * Stays 0 until setId is called.
     */
    private long id;
    private final UploadObject object;
    private final boolean notifyEnabled;
    private final UploadListener listener;
    private final UploadConfig config;
    /**
     * Set only by zipFiles after a zip is written and cleared by finish; null means this job made
     * no file that needs deleting.
     */
    private String tempZipPath;

    public UploadJob(UploadObject object, boolean notifyEnabled, UploadListener listener, UploadConfig config) {
        this.object = object;
        this.notifyEnabled = notifyEnabled;
        this.listener = listener;
        this.config = config;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** Only multi-file objects are gathered into batches; a single file keeps its remote path. */
    public boolean isBatchable() {
        return false;
    }

    public List<String> getFilePaths() {
        return object.getFiles();
    }

    /** The file to send: the single file itself, or the files zipped at path. */
    public String zipFiles(String path) throws CompressException {
        if (!object.isMultiple()) {
            // The path argument is ignored here and nothing is recorded, so finish never deletes
            // the caller's own file.
            return object.getFiles().get(0);
        }
        FileUtils.zip(object.getFiles().toArray(new String[0]), path);
        tempZipPath = path;
        return path;
    }

    public String getFileName() {
        if (object.isMultiple()) {
            // Example: remote path "logs/day" with two files gives "logs/day.zip".
            return object.getRemotePath() + ".zip";
        }
        String remote = object.getRemotePath();
        // A single file without a remote path uses its local name, e.g. "/sdcard/x/a.jpg" gives
        // "a.jpg".
        return remote != null ? remote : new File(object.getFiles().get(0)).getName();
    }

    public String getCallbackBody() {
        return null;
    }

    public List<UploadCallbackKeyValue> getExtraParams() {
        return Collections.emptyList();
    }

    /** -1: the config's timeout. */
    public int getTimeout() {
        return -1;
    }

    /** -1: the config's retry count. */
    public int getRetryCount() {
        return -1;
    }

    public UploadObject getObject() {
        return object;
    }

    public UploadListener getListener() {
        return listener;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public UploadConfig getConfig() {
        return config;
    }

    /** Removes the zip this job made, if any. */
    public void finish() {
        if (tempZipPath != null) {
            FileUtils.delete(tempZipPath);
            tempZipPath = null;
        }
    }
}
