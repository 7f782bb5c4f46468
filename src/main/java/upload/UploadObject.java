/*
 * Describes what to upload: one or more file paths, an object key, and part and overwrite
 * settings. Builder gathers distinct paths and part ids, checks each file, and build() requires a
 * target and a key. Equality and hash use only the key, so two objects with the same key count as
 * one target in sets and maps.
 */
package upload;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * 上传目标
 */
public class UploadObject {
    public final boolean keyRequired;
    public final boolean multipart;
    public final boolean overwrite;
    public final int partSize;
    public final int retryCount;
    public final String contentType;
    public final List<Long> partIds;
    public final String key;
    public final List<String> targets;

    /**
     * Copies the builder's sets into new lists, whose order follows the sets' iteration order.
     */
    public UploadObject(Builder builder) {
        this.targets = new ArrayList<>(builder.targets);
        this.key = builder.key;
        this.multipart = builder.multipart;
        this.keyRequired = builder.keyRequired;
        this.partSize = builder.partSize;
        this.retryCount = builder.retryCount;
        this.overwrite = builder.overwrite;
        this.contentType = builder.contentType;
        this.partIds = new ArrayList<>(builder.partIds);
    }

    /**
     * Reads job fields crosswise, the reverse of the mapping UploadJob uses, so each value returns
     * to its original field. The lists are the job's own, not copies.
     */
    public UploadObject(UploadJob job) {
        this.targets = job.getTargets();
        this.key = job.getObjectKey();
        this.multipart = job.isOverwrite();
        this.keyRequired = job.isFinished();
        this.partSize = job.getRetryCount();
        this.retryCount = job.getPartSize();
        this.overwrite = job.isAutoMerge();
        this.contentType = job.getUploadId();
        this.partIds = job.getPartIds();
    }

    public List<String> getTargets() {
        return targets;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public List<Long> getPartIds() {
        return partIds;
    }

    public String getKey() {
        return this.key;
    }

    public String getContentType() {
        return contentType;
    }

    public int getPartSize() {
        return this.partSize;
    }

    public boolean isKeyRequired() {
        return this.keyRequired;
    }

    public boolean isMultipart() {
        return this.multipart;
    }

    public boolean isOverwrite() {
        return this.overwrite;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        // TextUtils.equals treats two null keys as equal.
        if (obj instanceof UploadObject) {
            return TextUtils.equals(
                    this.key, (((UploadObject) obj).key)
                                  );
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, matching equals.
        return Objects.hashCode(this.key);
    }

    public static final class Builder {
        public final Set<String> targets;
        public final Set<Long> partIds;
        public String key;
        public String contentType;

        public int partSize = -1;
        public int retryCount = -1;

        public boolean multipart = false;
        public boolean overwrite = false;
        public boolean keyRequired = false;

        /**
         * ArraySet exists from API 23 (M), and older devices use HashSet. Both drop duplicates.
         */
        public Builder() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.targets = new ArraySet<>();
                this.partIds = new ArraySet<>();
            } else {
                this.targets = new HashSet<>();
                this.partIds = new HashSet<>();
            }
        }

        /**
         * Rejects null, missing paths and directories. Adding the same path twice keeps one entry.
         */
        public Builder addTarget(File file) {
            Objects.requireNonNull(file, "File is null.");
            if (!file.exists()) {
                throw new IllegalArgumentException("File is not exists");
            }
            if (!file.isFile()) {
                throw new IllegalArgumentException("Target is not a file");
            }
            this.targets.add(file.getPath());
            return this;
        }

        public Builder setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return this;
        }

        /**
         * Throws only when keyRequired is set and the key is null or empty. Otherwise the value,
         * even empty, is stored and checked again by build().
         */
        public Builder setKey(String key) {
            if (TextUtils.isEmpty(key) && keyRequired) {
                throw new IllegalStateException("Object key haven't set while auto merge disabled.");
            }
            this.key = key;
            return this;
        }

        /**
         * Checks run in order: a target must exist, more than one target turns multipart on, then
         * the key must be non-empty. build never turns multipart back off.
         */
        public UploadObject build() {
            if (targets.isEmpty()) {
                throw new IllegalStateException("Upload targets is not empty.");
            }

            if (targets.size() > 1) {
                this.multipart = true;
            }

            if (TextUtils.isEmpty(this.key)) {
                throw new IllegalStateException("Object key haven't set.");
            }
            return new UploadObject(this);
        }
    }

}
