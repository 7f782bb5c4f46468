/*
 * Singleton that samples decoded and background camera frames and uploads them as JPEG files,
 * using the rates in a per-event CollectConfig. Construction loads the cached config from
 * preferences, starts a background refresh when the cached one is at least four hours old, builds
 * the upload manager on a Room database, and starts a dispatch thread. requestUpload, throttled to
 * one request per 5 s, snapshots the results whose rates are positive and posts them to that
 * thread. There, performUpload takes the oldest buffered background frame, draws one random number
 * against each rate, and saves and uploads the chosen images. A lock-guarded deque of cloned
 * background frames is emptied on event change, after each upload, and 2 s after the last frame
 * was buffered.
 */
package com.ixvoro.android.zview.manager.collect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.room.Room;

import obtenor.upload.UploadManager;

import com.ixvoro.android.obtenor.db.ObteNorDatabase;
import com.ixvoro.android.zview.ZViewApp;
import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.manager.Utils;

import obtenor.config.UploadConfig;
import obtenor.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Deque;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicLong;

import obtenor.upload.model.UploadListener;
import obtenor.upload.model.UploadObject;
import obtenor.upload.model.UploadResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZCollector {

    /**
     * The holder class creates the instance on its first access, and JVM class initialisation
     * makes that creation happen once even across threads. ZViewApp.getInstance() must already be
     * usable at that point.
     */
    public static ZCollector getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        private static final ZCollector instance = new ZCollector();

        public static ZCollector getInstance() {
            return instance;
        }
    }

    private final DispatchHandler dispatchHandler;

    /**
     * Buffered clones of background frames, oldest first. Each element is owned here and released
     * when it leaves the deque.
     */
    private final Deque<ImageData> backgroundImages = new LinkedBlockingDeque<>();

    private String packageName;
    private File cacheDir;

    private UploadManager uploader;
    private CollectConfig config;
    /**
     * Lookups with this name fall back to the config's default entry unless the config has an
     * entry named "default".
     */
    private String eventName = "default";

    /**
     * Wall-clock time of the last accepted requestUpload call. It is compared and swapped
     * atomically so that concurrent callers cannot both pass the throttle.
     */
    private final AtomicLong lastRequestTime = new AtomicLong(0);
    private final Object lock = new Object();

    private ZCollector() {
        // initialize runs before the dispatch thread exists; no message can be posted until the
        // constructor returns.
        initialize(ZViewApp.getInstance().getApplicationContext());
        HandlerThread dispatchHandlerThread = new HandlerThread("ZCollector-dispatch");
        dispatchHandlerThread.start();
        dispatchHandler = new DispatchHandler(dispatchHandlerThread.getLooper());
    }

    private void initialize(Context context) {
        File cache = new File(context.getCacheDir(), "ZView2-Manager");
        boolean bCacheOK = false;
        if (cache.exists() && cache.isDirectory()) {
            bCacheOK = true;
        } else {
            // If the directory is neither present nor creatable, cacheDir stays null.
            if (cache.mkdir()) {
                bCacheOK = true;
            }
        }
        if (bCacheOK) {
            cacheDir = cache;
        }
        packageName = context.getPackageName();
        // 初始化上传组件
        UploadConfig uploadConfig = new UploadConfig.Builder()
                .business("ZView2")
                .build();
        ObteNorDatabase database = (ObteNorDatabase) Room.databaseBuilder(context.getApplicationContext(),
                ObteNorDatabase.class, "ZView2-ObteNor.db").addMigrations(ObteNorDatabase.MIGRATIONS).build();
        uploader = new UploadManager(
                context,
                uploadConfig,
                database
        );
        // The local config is loaded synchronously, so config is set before the constructor
        // returns. A due refresh replaces it later from another thread.
        loadConfigFromLocal();
        if (shouldUpdateConfig()) {
            new Thread(this::updateConfig).start();
        }
    }

    /**
     * Buffered frames belong to the previous event, so a real change of name releases them.
     * Setting the same name (null included, via TextUtils.equals) does nothing.
     */
    public void changeEventName(String eventName) {
        if (!TextUtils.equals(this.eventName, eventName)) {
            this.eventName = eventName;
            clearImages();
        }
    }

    /**
     * Captures a bitmap, a crop rectangle in rotated coordinates, the decoded content and the
     * decoder name. It owns the bitmap until recycle is called.
     */
    public static class CollectSnapshot {
        private CollectSnapshot() {
        }

        private Rect rect;
        private Bitmap bitmap;
        private String content;
        private String sourceName;

        /**
         * Returns null for a null or released image. Without a crop location, the rectangle covers
         * the whole frame, with the sides swapped for 90 and 270 degrees: a raw 1920-wide,
         * 1080-high frame at 90 becomes Rect(0, 0, 1080, 1920).
         */
        public static CollectSnapshot fromBackground(ImageData image) {
            if (image == null || image.isReleased()) {
                return null;
            }
            CollectSnapshot snapshot = new CollectSnapshot();
            snapshot.bitmap = image.getRotatedRawBitmap();
            Location rawLocation = image.getCropLocation();
            if (rawLocation != null) {
                Location processedLocation = Location.rotateBound(rawLocation, image.getRotateDegree());
                snapshot.rect = processedLocation.toRect();
            } else {
                int degree = image.getRotateDegree();
                if (degree == 90 || degree == 270) {
                    snapshot.rect = new Rect(0, 0, image.getHeight(), image.getRawWidth());
                } else {
                    snapshot.rect = new Rect(0, 0, image.getRawWidth(), image.getHeight());
                }
            }
            snapshot.sourceName = "Background";
            snapshot.content = "";
            return snapshot;
        }

        /**
         * Builds the same rectangle as fromBackground from the result's source image, and records
         * the decoded content and the decoder's name ("Unknown" when there is no decoder).
         */
        public static CollectSnapshot fromResult(DecodeResult result) {
            if (result == null) {
                return null;
            }
            ImageData image = result.getSource();
            if (image == null || image.isReleased()) {
                return null;
            }
            CollectSnapshot snapshot = new CollectSnapshot();
            // 获取原始图
            snapshot.bitmap = image.getRotatedRawBitmap();
            // 获取旋转校准过的矩形
            Location rawLocation = image.getCropLocation();
            if (rawLocation != null) {
                Location processedLocation = Location.rotateBound(rawLocation, result.getSource().getRotateDegree());
                snapshot.rect = processedLocation.toRect();
            } else {
                int degree = result.getSource().getRotateDegree();
                if (degree == 90 || degree == 270) {
                    snapshot.rect = new Rect(0, 0, result.getSource().getHeight(), result.getSource().getRawWidth());
                } else {
                    snapshot.rect = new Rect(0, 0, result.getSource().getRawWidth(), result.getSource().getHeight());
                }
            }
            snapshot.sourceName = result.getDecoder() != null ? result.getDecoder().getName() : "Unknown";
            snapshot.content = result.getContent();
            return snapshot;
        }

        public String getContent() {
            return content;
        }

        public String getSourceName() {
            return sourceName;
        }

        public Rect getRect() {
            return rect;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Frees the bitmap's pixels. The snapshot must not be saved after this.
         */
        public void recycle() {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Example of the throttle: after a call accepted at time 10 000, a call at 14 999 is skipped
     * and one at 15 000 is accepted. compareAndSet lets only one of two threads that read the same
     * lastTime proceed.
     */
    public void requestUpload(DecodeResult bitmapResult, DecodeResult grayResult) {
        long now = System.currentTimeMillis();
        long lastTime = lastRequestTime.get();
        if (now - lastTime < 5000) {
            ZLog.i("ZCollector", "requestUpload skipped: too frequent");
            return;
        }
        if (lastRequestTime.compareAndSet(lastTime, now)) {
            ZLog.i("ZCollector", "requestUpload");
            CollectSnapshot snapshot1 = null;
            // A snapshot is taken only when its rate is positive, so no bitmap is copied for a
            // kind that can never be uploaded. With a null config, both stay null but the message
            // is still posted.
            if (config != null) {
                if (config.getEventConfig(eventName).barRawRate > 0) {
                    snapshot1 = CollectSnapshot.fromResult(bitmapResult);
                }
            }
            CollectSnapshot snapshot2 = null;
            if (config != null) {
                if (config.getEventConfig(eventName).telRawRate > 0) {
                    snapshot2 = CollectSnapshot.fromResult(grayResult);
                }
            }
            Message message = dispatchHandler.obtainMessage(MESSAGE_PERFORM_UPLOAD);
            // The order matters: handleMessage reads index 0 as the tel snapshot and index 1 as
            // the bar snapshot.
            message.obj = new Object[] { snapshot2, snapshot1 };
            dispatchHandler.sendMessage(message);
        } else {
            ZLog.i("ZCollector", "requestUpload skipped: concurrent");
        }
    }

    /**
     * Returns true only when a clone of the frame was added to the buffer. The frame passed in is
     * never kept.
     */
    public boolean updateBackgroundImage(ImageData image) {
        boolean enabled = false;
        if (config != null) {
            if (config.getEventConfig(eventName).bgRawRate > 0) {
                enabled = true;
            }
        }
        if (!enabled) {
            return false;
        }
        ZLog.i("ZCollector", "updateBackgroundImage");
        synchronized (lock) {
            ZLog.i("ZCollector", "BackgroundImages old size: " + backgroundImages.size());
            long timestamp = image.getTimestamp();
            ImageData lastImage = backgroundImages.peekLast();
            if (lastImage != null) {
                // Frames that arrive less than 200 ms after the newest buffered frame are skipped
                // without cloning. Only the tail is compared, not the oldest frame.
                if (timestamp - lastImage.getTimestamp() < 200) {
                    // 200 ms 以内，不复制图片
                    return false;
                }
            }
            int removeCount = 0;
            do {
                ImageData headImage = backgroundImages.peekFirst();
                if (headImage == null) {
                    break;
                }
                // Frames buffered more than 1000 ms ago are released from the head. This only
                // holds if image timestamps use the same clock as System.currentTimeMillis.
                if (System.currentTimeMillis() - headImage.getTimestamp() > 1000) {
                    // 移除
                    headImage.release();
                    ZLog.i("ZCollector", "release bg:" + headImage.getId());
                    ++removeCount;
                    backgroundImages.removeFirst();
                } else {
                    break;
                }
            } while (true);
            // The clone gives the buffer its own copy, independent of the caller's image.
            ImageData newCloned = image.clone();
            newCloned.addTag("bg");
            ZLog.i("ZCollector", "create bg:" + newCloned.getId());
            backgroundImages.addLast(newCloned);
            ZLog.i("ZCollector", "BackgroundImages new size: " + backgroundImages.size() + " released " + removeCount);
            // Each buffered frame pushes the pending clear 2 s further out, so the buffer is
            // emptied once no frame has been added for 2 s.
            dispatchHandler.removeMessages(MESSAGE_CLEAR_IMAGES);
            dispatchHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_IMAGES, 2000);
            return true;
        }
    }

    /**
     * Runs on the dispatch thread. The oldest buffered frame is snapshotted, then the whole buffer
     * is cleared, whether or not the background roll later succeeds.
     */
    private void performUpload(CollectSnapshot tel, CollectSnapshot bar) {
        ZLog.i("ZCollector", "performUpload");
        CollectSnapshot snapshot3 = null;
        synchronized (lock) {
            ImageData first = backgroundImages.peekFirst();
            snapshot3 = CollectSnapshot.fromBackground(first);
            clearImages();
        }
        // One seed is shared by all three checks: with rates tel 0.5, bar 0.1 and bg 0.2, a seed
        // of 0.15 uploads tel and bg but not bar.
        double seed = Math.random();
        CollectConfig.EventConfig eventConfig = config.getEventConfig(eventName);
        String timePath = Utils.getDateText();
        if (seed < eventConfig.telRawRate) {
            // 上传原始操作图
            if (tel != null) {
                try {
                    File imageFile = saveResultImage("tel", tel);
                    if (imageFile != null) {
                        ZLog.d("ZCollector", "collect Tel image");
                        // The remote path is package/event/tel_raw/date/file name; the bar and bg
                        // branches differ only in the folder.
                        uploadFile(imageFile, String.format("%s/%s/tel_raw/%s/%s", packageName, eventName, timePath, imageFile.getName()));
                    }
                } catch (Exception e) {
                    ZLog.w("ZCollector", "collect Tel result error:", e);
                } finally {
                    // Recycled in finally, so the bitmap is freed even when saving or uploading
                    // throws.
                    tel.recycle();
                }
            }
        }
        if (seed < eventConfig.barRawRate) {
            if (bar != null) {
                try {
                    File imageFile = saveResultImage("bar", bar);
                    if (imageFile != null) {
                        ZLog.d("ZCollector", "collect Bar image");
                        uploadFile(imageFile, String.format("%s/%s/bar_raw/%s/%s", packageName, eventName, timePath, imageFile.getName()));
                    }
                } catch (Exception e) {
                    ZLog.w("ZCollector", "collect Bar result error:", e);
                } finally {
                    bar.recycle();
                }
            }
        }
        if (seed < eventConfig.bgRawRate) {
            // 上传后台图
            if (snapshot3 != null) {
                try {
                    File imageFile = saveBackgroundImage(snapshot3);
                    if (imageFile != null) {
                        ZLog.d("ZCollector", "collect bg image");
                        uploadFile(imageFile, String.format("%s/%s/bg_raw/%s/%s", packageName, eventName, timePath, imageFile.getName()));
                    }
                } catch (Exception e) {
                    ZLog.w("ZCollector", "collect BG result error:", e);
                } finally {
                    snapshot3.recycle();
                }
            }
        }
        ZLog.i("ZCollector", "performUpload finished");
    }

    /**
     * Releases every buffered clone before emptying the deque. Java monitors are reentrant, so
     * calling this from performUpload while it already holds lock is allowed.
     */
    private void clearImages() {
        ZLog.i("ZCollector", "clearImages");
        synchronized (lock) {
            int removeCount = 0;
            for (ImageData image : backgroundImages) {
                image.release();
                ZLog.i("ZCollector", "release bg:" + image.getId());
                ++removeCount;
            }
            backgroundImages.clear();
            ZLog.i("ZCollector", "BackgroundImages new size: " + backgroundImages.size() + " released " + removeCount);
        }
    }

    /**
     * Returns null when the snapshot has no bitmap. The name has the form
     * bg_(top,left,bottom,right)_uuid.jpg; the UUID keeps names unique.
     */
    private File saveBackgroundImage(CollectSnapshot snapshot) {
        if (snapshot.getBitmap() == null) {
            return null;
        }
        Rect rect = snapshot.getRect();
        String imageFileName = String.format(
                Locale.ENGLISH,
                "%s_(%d,%d,%d,%d)_%s.jpg",
                "bg",
                rect.top,
                rect.left,
                rect.bottom,
                rect.right,
                Utils.generateUuidText()
        );
        return Utils.saveImageToFile(cacheDir, snapshot.getBitmap(), imageFileName);
    }

    /**
     * Like saveBackgroundImage, but the name also includes the decoded content and the decoder
     * name, each passed through toFileNamePart.
     */
    private File saveResultImage(String prefix, CollectSnapshot snapshot) {
        if (snapshot.getBitmap() == null) {
            return null;
        }
        Rect rect = snapshot.getRect();
        String imageFileName = String.format(
                Locale.ENGLISH,
                "%s_%s_%s_(%d,%d,%d,%d)_%s.jpg",
                prefix,
                toFileNamePart(snapshot.getContent()),
                toFileNamePart(snapshot.getSourceName()),
                rect.top,
                rect.left,
                rect.bottom,
                rect.right,
                Utils.generateUuidText()
        );
        return Utils.saveImageToFile(cacheDir, snapshot.getBitmap(), imageFileName);
    }

    /**
     * Replaces slash, backslash and NUL with underscores so decoded text cannot add path levels or
     * break the file name. A null value passes through and String.format writes it as "null".
     */
    private static String toFileNamePart(String text) {
        if (text == null) {
            return null;
        }
        return text.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Only logs the upload events; a failed upload is not retried here.
     */
    private final UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStart(UploadObject uploadObject) {
            ZLog.i("ZCollector", "ObteNorStart:" + uploadObject.getRemotePath());
        }

        @Override
        public void onUploadSuccess(UploadObject uploadObject, UploadResult uploadResult) {
            ZLog.i("ZCollector", "ObteNorSuccess:" + uploadObject.getRemotePath());
        }

        @Override
        public void onUploadFailure(UploadObject uploadObject, UploadResult uploadResult) {
            ZLog.w("ZCollector", "ObteNorFailure:" + uploadObject.getRemotePath() + "\n" + uploadResult.getMessage());
        }

        @Override
        public void onUploadProgress(UploadObject uploadObject, long l, long l2) { }
    };

    /**
     * deleteAfterUpload asks the upload manager to remove the local JPEG from the cache directory
     * once the upload is done.
     */
    private void uploadFile(File file, String remotePath) {
        UploadObject uploadObject = new UploadObject.Builder()
                .remotePath(remotePath)
                .file(file)
                .deleteAfterUpload(true)
                .build();
        uploader.upload(uploadObject, uploadListener);
    }

    /**
     * If the stored text is missing or malformed, parsing throws and the default config, with all
     * rates at zero, is used.
     */
    private void loadConfigFromLocal() {
        try {
            config = CollectConfig.parseFromJson(ZViewApp.getInstance().getPreferences().getString("collect_config", ""));
        } catch (Exception e) {
            ZLog.w("ZCollector", "loadConfigFromLocal error", e);
            config = CollectConfig.createDefault();
        }
    }

    /**
     * Stores the time together with the config, so shouldUpdateConfig measures its four hours from
     * this save.
     */
    private void saveConfigToLocal(CollectConfig config) {
        try {
            ZViewApp.getInstance().getPreferences().edit().putLong("collect_config_update_time", System.currentTimeMillis())
                    .putString("collect_config", CollectConfig.convertToJson(config))
                    .apply();
        } catch (Exception e) {
            ZLog.w("ZCollector", "saveConfigToLocal error", e);
        }
    }

    /**
     * 4 小时内更新 1 次
     * @return 是否更新
     */
    private boolean shouldUpdateConfig() {
        // 14 400 000 ms is 4 hours. When no time has been stored it reads 0, so a refresh is due.
        // A preferences error also reports that a refresh is due.
        try {
            long lastUpdateTime = ZViewApp.getInstance().getPreferences().getLong("collect_config_update_time", 0);
            return System.currentTimeMillis() - lastUpdateTime >= 14400000L;
        } catch (Exception e) {
            ZLog.w("ZCollector", "shouldUpdateConfig error", e);
            return true;
        }
    }

    /**
     * Runs on its own thread. The response is expected to be a JSON object keyed by package name,
     * whose value is an array in the parseFromJson format. On any failure or missing key, the
     * all-zero default is saved and replaces the current config, which turns off collection until
     * the next refresh.
     */
    private void updateConfig() {
        ZLog.i("ZCollector", "updateConfig");
        CollectConfig config = null;
        try {
            URL url = URI.create(ZViewApp.serverUrl("https://collector.example/zview/sync/config")).toURL();
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            String content;
            try (InputStream is = conn.getInputStream()) {
                content = FileUtils.readString(is, "utf-8");
            }
            try {
                JSONObject json = new JSONObject(content);
                if (json.has(packageName)) {
                    config = CollectConfig.parseFromJson(json.getString(packageName));
                }
            } catch (JSONException exception) {
                ZLog.w("ZCollector", "load preference failed: error response data", exception);
            }
        } catch (MalformedURLException exception) {
            ZLog.i("ZCollector", "load config url failed:" + exception.getMessage());
        } catch (IOException exception) {
            ZLog.i("ZCollector", "load config io failed:" + exception.getMessage());
        } catch (Exception exception) {
            ZLog.w("ZCollector", "load config error", exception);
        }
        if (config == null) {
            config = CollectConfig.createDefault();
        }
        saveConfigToLocal(config);
        // Assigned after the save, so the stored copy is written before the new rates take effect
        // here.
        this.config = config;
    }

    private static final int MESSAGE_CLEAR_IMAGES = 2;
    private static final int MESSAGE_PERFORM_UPLOAD = 1;

    public class DispatchHandler extends Handler {
        public DispatchHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the dispatch thread, so uploads and timed clears run one at a time, in order.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_PERFORM_UPLOAD) {
                Object[] bundle = (Object[]) msg.obj;
                performUpload((CollectSnapshot) bundle[0], (CollectSnapshot) bundle[1]);
            } else if (msg.what == MESSAGE_CLEAR_IMAGES) {
                clearImages();
            }
        }
    }
}
