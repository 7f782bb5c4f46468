/*
 * Adds photo handling to scan records: a JSON list of image infos, a transient list of local image
 * paths and an optional in-memory bitmap. Callers add paths with addImagePath or addImagePaths.
 * saveImages then re-encodes each path and the bitmap into compressed temp files, whose paths
 * replace or join the list. Subclasses persist the list in their own row column, and
 * registerImages passes every listed path to the file store's deletePath.
 */
package app.scan.model;

import android.graphics.Bitmap;

import com.gp.android.prirobex.core.AppManager;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import image.ImageInfo;
import app.scan2.BitmapCache;
import app.kit.FileStore;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class PhotoScan<T> extends BaseScanRecord<T> {
    @SerializedName("imginfolist")
    private List<ImageInfo> imageInfos;
    @Nullable
    public transient List<String> imagePaths;
    @Nullable
    public transient Bitmap bitmap;

    public final void addImagePath(@Nullable String str) {
        // Null and empty strings are ignored, the list is created on first use, and a path already
        // present is skipped. Adding "a", "a" and "" to a null list leaves ["a"].
        if ((str == null || str.length() == 0) == false) {
            if (imagePaths == null) {
                imagePaths = new ArrayList();
            }

            if (!imagePaths.contains(str)) {
                imagePaths.add(str);
            }
        }
    }

    public final void addImagePaths(@NotNull List<String> list) {
        // The list itself must not be null; each element goes through addImagePath's filters.
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            addImagePath(it.next());
        }
    }

    public final void registerImages() {
        FileStore fileStore = AppManager.Companion.getInstance().getKit().getFileStore();
        // Does nothing when there are no paths, and the list itself is left as it is.
        List<String> imagePaths2 = getImagePaths();
        if (imagePaths2 != null) {
            Iterator<String> it = imagePaths2.iterator();
            while (it.hasNext()) {
                fileStore.deletePath(it.next());
            }
        }
    }

    @Nullable
    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(@Nullable Bitmap bitmap2) {
        bitmap = bitmap2;
    }

    @Nullable
    public final List<String> getImagePaths() {
        return imagePaths;
    }

    public final void setImagePaths(@Nullable List<String> list) {
        imagePaths = list;
    }

    @Nullable
    public final List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    public final void setImageInfos(@Nullable List<ImageInfo> list) {
        imageInfos = list;
    }

    /**
     * Returns true when every path and the bitmap, if any, were saved. On the first failure it
     * calls startSession with a fixed message and returns false. Slots replaced before that
     * failure keep their temp file paths.
     */
    public final boolean saveImages() throws InterruptedException {
        List<String> imagePaths2;
        AppManager instance = AppManager.Companion.getInstance();
        BitmapCache createBitmapCache = instance.createBitmapCache();
        imagePaths2 = getImagePaths();
        if (imagePaths2 != null) {
            int i = 0;
            for (Object next : imagePaths2) {
                int i2 = i + 1;
                // Guards the running index against wrapping past Integer.MAX_VALUE.
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                // A path that cannot be decoded fails the whole call, just like a failed
                // compressed save.
                Bitmap decodeFileWithRetry = createBitmapCache.decodeFileWithRetry((String) next);
                if (decodeFileWithRetry != null) {
                    File createTempFile = createBitmapCache.createTempFile();
                    String path = createTempFile == null ? null : createTempFile.getPath();
                    if (createBitmapCache.saveCompressed(path, decodeFileWithRetry)) {
                        List<String> imagePaths3 = getImagePaths();
                        Intrinsics.checkNotNull(imagePaths3);
                        path = null;
                        if (createTempFile != null) {
                            path = createTempFile.getAbsolutePath();
                        }
                        Intrinsics.checkNotNull(path);
                        // Replacing element i swaps the original path for the temp file, so a list
                        // of two photos ends up holding two temp paths in the same order.
                        imagePaths3.set(i, path);
                        createBitmapCache.recycleBitmap(decodeFileWithRetry);
                        i = i2;
                        continue;
                    } else {
                        createBitmapCache.recycleBitmap(decodeFileWithRetry);
                    }
                }
                AppManager.Companion.getInstance().startSession("图片保存失败，请重试", (long) 200);
                return false;
            }
        }
        if (bitmap == null) {
            return true;
        }
        File createTempFile2 = createBitmapCache.createTempFile();
        String path2 = createTempFile2 == null ? null : createTempFile2.getPath();
        if (createBitmapCache.saveCompressed(path2, bitmap)) {
            String absolutePath = null;
            if (createTempFile2 != null) {
                absolutePath = createTempFile2.getAbsolutePath();
            }
            // On success the bitmap is kept and its temp path is appended, subject to
            // addImagePath's null and duplicate checks. On failure it is recycled and cleared.
            addImagePath(absolutePath);
            return true;
        }
        createBitmapCache.recycleBitmap(bitmap);
        bitmap = null;
        AppManager.Companion.getInstance().startSession("图片保存失败，请重试", (long) 200);
        return false;
    }

}
