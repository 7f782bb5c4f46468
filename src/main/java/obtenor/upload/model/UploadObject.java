/*
 * Describes an upload as an immutable value made through Builder, whose build refuses an empty
 * file list. The constructor copies the builder's files into an unmodifiable list. Adding more
 * files to the same Builder and building again therefore leaves objects built earlier unchanged.
 * UploadJob reads isMultiple to choose between sending the lone file and zipping, and uses the
 * remote path as the upload name.
 */
package obtenor.upload.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What to upload: local files and the remote path they go to; the key names the object in the
 * uploader's records.
 */
public class UploadObject {
    private final String remotePath;
    private final List<String> files;
    private final boolean deleteAfterUpload;

    private UploadObject(Builder builder) {
        this.remotePath = builder.remotePath;
        this.files = Collections.unmodifiableList(new ArrayList<>(builder.files));
        this.deleteAfterUpload = builder.deleteAfterUpload;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getKey() {
        // The key is the remote path itself, so objects with the same remote path share a key, and
        // the key is null when no remote path was set.
        return remotePath;
    }

    public List<String> getFiles() {
        return files;
    }

    /** More than one file: they are packed into one archive. */
    public boolean isMultiple() {
        return files.size() > 1;
    }

    public boolean isDeleteAfterUpload() {
        return deleteAfterUpload;
    }

    public static final class Builder {
        private String remotePath;
        private final List<String> files = new ArrayList<>();
        private boolean deleteAfterUpload;

        public Builder remotePath(String remotePath) {
            this.remotePath = remotePath;
            return this;
        }

        public Builder file(File file) {
            // Stores File.getPath(), which is the path as it was given to the File, not an
            // absolute path.
            files.add(file.getPath());
            return this;
        }

        public Builder file(String path) {
            files.add(path);
            return this;
        }

        public Builder deleteAfterUpload(boolean deleteAfterUpload) {
            this.deleteAfterUpload = deleteAfterUpload;
            return this;
        }

        public UploadObject build() {
            // Only the file list is checked, so remotePath may still be null.
            if (files.isEmpty()) {
                throw new IllegalStateException("no file to upload");
            }
            return new UploadObject(this);
        }
    }
}
