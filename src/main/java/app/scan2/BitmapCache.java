/*
 * Writes bitmaps to JPEG files with a size budget, removes old files from the file store's
 * directory, and loads images through Glide for an AppManager's context. Saving drops the JPEG
 * quality step by step until the file fits maxBytes. Loading comes in four forms: a blocking
 * Bitmap or Drawable, a LiveData of a Drawable, a LiveData observer that fills a View, and an
 * asynchronous Glide load into an ImageView. Wherever no RequestOptions are given, diskOnlyOptions
 * is used. decodeFileWithRetry repeats the blocking bitmap decode until it returns a result.
 */
package app.scan2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.gp.android.prirobex.core.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.joda.time.DateTime;

public final class BitmapCache {

    public final AppManager appManager;

    /**
     * Size budget in bytes for saveCompressed, fixed at 102400 by the constructor.
     */
    public final long maxBytes;

    public BitmapCache(AppManager appManager) {
        super();
        this.appManager = appManager;
        this.maxBytes = 102400L;
    }

    /**
     * Files are judged by lastModified against a cutoff of now minus days, so 15 days removes
     * anything untouched for more than 15 days. Subdirectories are skipped, and any exception ends
     * the sweep without a report.
     */
    public final void deleteOldFiles(int days) {
        try {
            File dir = this.appManager.getKit().getFileStore().getDefaultFile().getParentFile();
            // The sweep covers the directory that holds the file store's default file; without a
            // parent directory there is nothing to scan.
            if (dir == null) return;
            File[] files = dir.listFiles();
            if (files == null) return;
            final long timestamp = DateTime.now().minusDays(days).getMillis();
            for (File file : files) {
                if (!file.exists()) continue;
                if (!file.isFile()) continue;
                if (file.lastModified() < timestamp) {
                    this.appManager.getKit().getFileStore().deletePath(file.getPath());
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Bit 0 of i selects the default of 15 days; otherwise the passed days are used.
     */
    public static void deleteOldFiles$default(BitmapCache bitmapCache, int days, int i, Object obj) {
        if ((i & 1) != 0) {
            days = 15;
        }
        bitmapCache.deleteOldFiles(days);
    }

    /**
     * Returns false only when a name or bitmap is null or the final write gave 0 bytes. A file
     * still over maxBytes at the lowest quality tried still counts as true.
     */
    public final boolean saveCompressed(String fileName, Bitmap bitmap) {
        if (fileName == null || bitmap == null) return false;
        // Lower the JPEG quality in steps of 5 until the file fits into maxBytes
        int options = 100;
        long size;
        do {
            // Each pass overwrites the same file. Qualities tried are 100, 95, …, 30, at most 15
            // writes, because the loop stops once options drops to 25.
            size = saveBitmap(bitmap, options, fileName);
            if (size <= maxBytes) break;
            options -= 5;
        } while (options > 25);
        return size > 0;
    }

    /**
     * Returns the file length right after compress, or 0 for a null bitmap or any Throwable, which
     * is logged; the stream is closed in every case.
     */
    public final long saveBitmap(Bitmap bitmap, int quality, String relativePath) {
        if (bitmap == null) return 0;
        FileOutputStream outputStream = null;
        File file;
        try {
            file = new File(relativePath);
            outputStream = new FileOutputStream(relativePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            return file.exists() ? file.length() : 0;
        } catch (Throwable ex) {
            this.appManager.logError(ex);
        } finally {
            this.appManager.getKit().getIoKit().closeAll(outputStream);
        }
        return 0;
    }

    public final void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Throwable ex) {
            this.appManager.logError(ex);
        }
    }

    public final File createTempFile() {
        // A random UUID name keeps each temp file distinct inside the file store.
        return this.appManager.getKit().getFileStore().getFile(UUID.randomUUID().toString() + ".jpg");
    }

    /**
     * Blocking bitmap load, run through the kit's callSafely.
     */
    public final Bitmap decodeBitmap(Object model, RequestOptions requestOptions) {
        return this.appManager.getKit().callSafely(() -> decodeBitmapSync(this, model, requestOptions));
    }

    /**
     * Only turns off Glide's disk cache, so each load reads the source again.
     */
    public final RequestOptions diskOnlyOptions() {
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * Bit 1 (value 2) of i resets the options to null, which the sync loaders then replace with
     * diskOnlyOptions.
     */
    public static Bitmap decodeBitmap$default(BitmapCache bitmapCache, Object obj, RequestOptions requestOptions, int i, Object obj2) {
        if ((i & 2) != 0) {
            requestOptions = null;
        }
        return bitmapCache.decodeBitmap(obj, requestOptions);
    }

    public final Drawable loadDrawableSync(Object model, RequestOptions requestOptions) {
        return this.appManager.getKit().callSafely(() -> decodeDrawableSync(this, model, requestOptions));
    }

    /**
     * The kit's toLiveData wraps loadDrawableAsync, which goes on to the callSafely-wrapped
     * blocking load.
     */
    public final LiveData<Drawable> loadDrawableLiveData(Object model, RequestOptions requestOptions) {
        return this.appManager.getKit().toLiveData(() -> loadDrawableAsync(this, model, requestOptions));
    }

    /**
     * An ImageView gets the drawable as its image; any other View gets it as background. Updates
     * stop with the owner's lifecycle.
     */
    public final void showInto(View view, LifecycleOwner lifecycleOwner, Object model, RequestOptions requestOptions) {
        loadDrawableLiveData(model, requestOptions).observe(lifecycleOwner, (drawable) -> {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
        });
    }

    public final void loadInto(ImageView view, Object model, RequestOptions requestOptions) {
        // Non-blocking: Glide binds the request to the view and sets the result when it arrives.
        Glide.with(view).asDrawable().load(model).apply(requestOptions == null ? diskOnlyOptions() : requestOptions).into(view);
    }

    /**
     * Up to five decode attempts with 100 ms sleeps between them: i counts 1 to 4 in the loop, so
     * the caller can wait about 400 ms plus load time.
     */
    public final Bitmap decodeFileWithRetry(String filePath) throws InterruptedException {
        Bitmap bitmap = decodeBitmap$default(this, filePath, null, 2, null);
        int i = 0;
        while (bitmap == null && ++i < 5) {
            Thread.sleep(100);
            bitmap = decodeBitmap(filePath, null);
        }
        return bitmap;
    }

    public static final Drawable loadDrawableAsync(BitmapCache this$0, Object model, RequestOptions requestOptions) {
        return this$0.loadDrawableSync(model, requestOptions);
    }

    public static final Bitmap decodeBitmapSync(BitmapCache this$0, Object model, RequestOptions requestOptions) throws InterruptedException, ExecutionException {
        // submit().get() waits for Glide's result, blocking the calling thread until the load
        // finishes or throws.
        return Glide.with(this$0.appManager.getContext()).asBitmap().load(model).apply(requestOptions == null ? this$0.diskOnlyOptions() : requestOptions).submit().get();
    }

    public static final Drawable decodeDrawableSync(BitmapCache this$0, Object model, RequestOptions requestOptions) throws InterruptedException, ExecutionException {
        return Glide.with(this$0.appManager.getContext()).asDrawable().load(model).apply(requestOptions == null ? this$0.diskOnlyOptions() : requestOptions).submit().get();
    }

}
