/*
 * Checks a remote service for a newer build of the running app, then downloads it into the app's
 * private files directory, either as a binary patch that is applied to the installed APK or as a
 * full APK, and verifies both by MD5. All network and file work runs on one single-thread
 * executor, so init, check and download tasks run one at a time in the order they were submitted.
 * The check stores the parsed UpdateInfo, which the download, file-name and URI methods then read.
 * The int state field and every listener callback are updated through the notify methods, and
 * callbacks are posted to the main thread through the Handler that init creates.
 */
package app.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoro.android.appupdate.FileProviderUtil;
import com.ixvoro.android.bsdiff.BsDiffJNI;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.FileMd5;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * 实现自动检查更新并下载apk文件，支持差分包升级
 */

public class AppUpdater {
    public volatile static AppUpdater instance;   //单例

    public Context context;

    //=========Initialized data
    public String packageName;
    public int versionCode;
    /**
     * MD5 of the installed APK, sent with both the check and the download request.
     */
    public String apkMd5;
    public String apkSourceDir;
    /**
     * CRC32 of ANDROID_ID truncated to int, sent as eight hex digits; 0 when the id cannot be
     * read.
     */
    public int deviceIdHash;

    //=========Update process
    public UpdateInfo updateInfo;
    /**
     * Checked before each buffer in copyResponse; notifyCheckStart resets it to false.
     */
    public boolean cancelled;

    //==========Init Check
    public boolean initialized;

    //==========settings
    public boolean debugEnabled;
    public String baseUrl;
    public String checkPath = "v1/ApkCheckUpdateService/ApkCheckUpdate";
    public String downloadPath = "v1/ApkCheckUpdateService/ApkDownloadUpdateFile";

    //分支版本号
    public int subVersion;
    //网站的分支
    public String siteCode;

    public UpdateListener listener;
    public Handler handler;

    /**
     * Single-threaded, so a download queued behind a check always sees the UpdateInfo that check
     * stored.
     */
    public Executor executor;

    public int state = -1;   ///-1 init  1 checking 2 has checked 3 check error 4 downloading 5 downloaded 6 download error
    //优先尝试下载差分包
    public boolean preferPatch = true;
    //超时时间单位为s
    public long timeoutSeconds = 60;

    public AppUpdater() {
        baseUrl = "http://www.auto-update-apk.com/check/";
        //单线程执行任务
        executor = Executors.newSingleThreadExecutor();
        new ArrayList<>();
    }

    /**
     * Double-checked locking; it relies on instance being volatile so that other threads never see
     * a half-built object.
     */
    public static AppUpdater getInstance() {
        if (instance == null) {
            synchronized (AppUpdater.class) {
                if (instance == null) {
                    instance = new AppUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Runs init on the shared executor, so a check queued after this call runs only once init has
     * finished.
     */
    public static void initAsync(final Context context) {
        getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                getInstance().init(context);
            }
        });
    }

    //由android_id计算数值类型的设备id
    public final int computeDeviceIdHash(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (null != androidId && androidId.length() > 0) {
                byte[] bytes = androidId.getBytes(Charset.defaultCharset());
                Checksum checksum = new CRC32();
                checksum.update(bytes, 0, bytes.length);
                // The unsigned 32-bit CRC is narrowed to int, so values above 0x7fffffff become
                // negative; the %08x format used later still prints all eight hex digits.
                return (int) checksum.getValue();
            }
        } catch (Exception ex) {
            logError(ex, "device id exception ");
        }
        return 0;
    }

    //===============================Main Event=============================================//
    public final void init(Context context) {
        try {
            // The singleton keeps the application context rather than the caller's, because it
            // lives as long as the process.
            this.context = context.getApplicationContext();
            this.deviceIdHash = computeDeviceIdHash(this.context);
            this.packageName = this.context.getPackageName();
            this.versionCode = this.context.getPackageManager()
                    .getPackageInfo(this.packageName, 0).versionCode;
            ApplicationInfo ainfo = this.context.getApplicationInfo();
            int icon = ainfo.icon; // 获取图标
            int labelRes = ainfo.labelRes; // 获取名称
            String appName = labelRes > 0 ? this.context.getString(labelRes) : "";
            // 当前安装包路径
            this.apkSourceDir = ainfo.sourceDir;
            // 计算app的md5
            this.apkMd5 = FileMd5.getMd5(apkSourceDir);
            // Every notify method needs this handler when it is called from a worker thread, so
            // they depend on init having succeeded.
            handler = new Handler(this.context.getMainLooper());
            // Set last, so an exception anywhere above leaves it false and checkUpdate refuses to
            // run.
            initialized = true;
        } catch (Exception ex) {
            logError(ex, "init exception ");
        }
    }

    //===========================Interface Inner Method===========================================================//

    /**
     * set the  apiUrl
     */
    public AppUpdater setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    //设置回调listers
    public AppUpdater setListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    // 是否在调试模式下显示log
    public AppUpdater setDebug(boolean debug) {
        this.debugEnabled = debug;
        return this;
    }

    //设置网站CODE 符合某种具体定制化需求
    public AppUpdater setSiteCode(String siteCode) {
        this.siteCode = siteCode;
        return this;
    }

    /**
     * 有更新且未在下载时开始下载
     */
    public void startDownload() {
        // Needs a finished check that reported an update, and state 4 blocks a second download
        // from being queued while one is running.
        if (this.updateInfo != null && this.updateInfo.hasUpdate && this.state != 4) {
            executor.execute(downloadTask);
        }
    }

    //apk file name
    public final String getApkFileName() {
        // Requires a completed check; for example "app" becomes "app.apk", while "app.apk" is left
        // as it is.
        String apkName = this.updateInfo.apkFileName;
        return apkName.endsWith(".apk") ? apkName : (apkName + ".apk");
    }

    public final String quote(Object object) {
        // The check request sends a null value as an empty string instead of an empty pair of
        // quotes.
        if (null == object) return "";
        StringBuffer sb = new StringBuffer();
        sb.append("\"").append(object).append("\"");
        return sb.toString();
    }

    public final void notifyProgress(final long progress) {
        // 100 is never sent from here; notifyDownloadComplete sends it just before
        // onDownloadFinished.
        if (listener == null || progress >= 100) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read again on the main thread, so clearing it before the post
                // runs drops the callback.
                UpdateListener l = listener;
                if (null != l) l.onProgress(progress);
            }
        });
    }

    public final void closeQuietly(Closeable closeable) {
        if (null == closeable) return;
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    public final void runOnMainThread(Runnable runnable) {
        // The callback runs inline on the main thread and is posted from any other thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public final void notifyCheckFailed(final String message, final Throwable throwable) {
        logError(throwable, message);
        // The state is set at once on the calling thread; only the listener call is deferred.
        this.state = 3;
        if (listener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UpdateListener l = listener;
                    if (l != null) l.onCheckError(message, throwable);
                }
            });
        }
    }

    /**
     * 替代log的输出
     */
    public final void logError(Throwable t, Object... msg) {
        // Logs nothing unless debug is on; with debug on it tags the message with the first stack
        // frame outside Thread, AppUpdater and native code, and a null throwable adds no stack
        // trace.
        if (!debugEnabled) return;
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            if (stackTraceElement.isNativeMethod()) continue;
            if (stackTraceElement.getClassName().equals(Thread.class.getName())) continue;
            if (stackTraceElement.getClassName().equals(AppUpdater.class.getName())) continue;
            Log.i(stackTraceElement.toString(), Log.getStackTraceString(t) + Arrays.toString(msg));
            break;
        }
    }

    public final void notifyCheckResult(final boolean hasUpdate) {
        state = 2;
        if (listener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UpdateListener l = listener;
                    if (l != null) l.onCheckResult(hasUpdate);
                }
            });
        }
    }

    public UpdateInfo getUpdateInfo() {
        return this.updateInfo;
    }

    public final String getRevision() {
        final int subVers = this.subVersion;
        // A branch number is added as a decimal fraction of ten thousand; for example versionCode
        // 12 and subVersion 5 give "12.0005", while subVersion 0 gives "12".
        return subVers <= 0 ? String.valueOf(this.versionCode) : String.valueOf(this.versionCode + (subVers / 10000.0));
    }

    public final void logDebug(Object... msg) {
        logError(null, msg);
    }

    /**
     * 下载apk文件到应用私有目录并校验md5
     */
    public final boolean downloadApk(Response response) throws IOException, NoSuchAlgorithmException {
        logDebug("start download apk file");
        // Written to the app's private files directory under the name given by the server.
        FileOutputStream fileOutputStream = context.openFileOutput(getApkFileName(), Context.MODE_PRIVATE);
        boolean downloaded = copyResponse(response.body(), fileOutputStream);
        if (!downloaded) {
            logDebug("download apk file fail");
            return false;
        }
        File apkFile = context.getFileStreamPath(this.getApkFileName());
        String apkFileMd5 = FileMd5.getMd5(apkFile.getAbsolutePath());
        // The comparison ignores case, so upper- and lower-case hex digests both match.
        if (!this.updateInfo.apkFileMd5.equalsIgnoreCase(apkFileMd5)) {  //md5 check
            context.deleteFile(this.getApkFileName());
            logDebug("check  apk file md5 fail", this.updateInfo.apkFileMd5, apkFileMd5);
            return false;
        }
        // 设置apk文件可读可执行
        if (apkFile.setExecutable(true, false) && apkFile.setReadable(true, false)) {
            return true;
        } else {
            context.deleteFile(this.getApkFileName());
            logDebug("set apk file executable or readable fail");
            return false;
        }
    }

    /**
     * 将响应内容写入文件，返回内容是否完整
     */
    public final boolean copyResponse(ResponseBody body, FileOutputStream outputStream) throws IOException {
        InputStream inputStream = body.byteStream();
        BufferedOutputStream bos = null;
        long progress = 0;
        long total;
        try {
            bos = new BufferedOutputStream(outputStream);
            byte[] buff = new byte[8192];
            total = body.contentLength();
            long read;
            long totalRead = 0;
            long currentProgress = 0;
            // A read of 0 or -1 ends the loop, and so does setting cancelled; a cancelled copy
            // with a known length then fails the size check below.
            while (!cancelled && (read = inputStream.read(buff)) > 0) {
                bos.write(buff, 0, (int) read);
                totalRead += read;
                // Whole percent of the known length; for example, with 20000 bytes the reads of
                // 8192, 16384 and 20000 bytes give 40, 81 and 100, and a change of percent
                // triggers a callback.
                progress = (long) (totalRead * 100d / total);
                if (currentProgress != progress) {
                    currentProgress = progress;
                    notifyProgress(progress);
                }
            }
            bos.flush();
            // contentLength未知时不知道文件大小，无法检查文件的完整性
            if (total <= 0) {
                return true;
            } else if (totalRead == 0 || totalRead != total) {
                // A short or empty body with a known length removes the APK file and returns
                // false.
                context.deleteFile(this.getApkFileName());
                return false;
            }
            return true;
        } finally {
            // Both streams are closed on every path, including when write or read throws.
            closeQuietly(inputStream);
            closeQuietly(bos);
        }
    }

    public final boolean downloadPatch(Response response) {
        try {
            logDebug("start download patch file");
            // The patch is first stored in private files under the server's patch name before it
            // is verified and applied.
            FileOutputStream patchOutputStream = context.openFileOutput(this.updateInfo.patchFileName, Context.MODE_PRIVATE);
            boolean downloaded = copyResponse(response.body(), patchOutputStream);
            if (!downloaded) {
                logDebug("download patch file fail");
                return false;
            }
            File patchFile = context.getFileStreamPath(this.updateInfo.patchFileName);
            // 检查md5
            String patchFileMd5 = FileMd5.getMd5(patchFile.getAbsolutePath());
            if (!this.updateInfo.patchFileMd5.equalsIgnoreCase(patchFileMd5)) {
                logDebug("check patch file md5 fail", this.updateInfo.patchFileMd5, patchFileMd5);
                if (!patchFile.delete()) {
                    logDebug("patch file delete fail");
                }
                return false;
            }

            // 用当前安装包和差分文件合成新的apk
            BsDiffJNI jni = new BsDiffJNI();
            File apkFile = context.getFileStreamPath(this.getApkFileName());
            // Rebuilds the new APK from the installed APK at apkSourceDir and the patch, writing
            // it to the APK file name; any non-zero result is treated as failure.
            int result = jni.bspatch(this.apkSourceDir, apkFile.getAbsolutePath(), patchFile.getAbsolutePath());
            if (result != 0) {
                // 生成目标文件失败
                logDebug("patch origion apk fail:" + result);
                if (!patchFile.delete()) {
                    logDebug("patch file delete fail");
                }
                return false;
            }

            // 新的apk文件md5
            String apkFileMd5 = FileMd5.getMd5(apkFile.getAbsolutePath());
            // The rebuilt file must match the full APK MD5 from the check, not the patch MD5.
            if (!apkFileMd5.equalsIgnoreCase(this.updateInfo.apkFileMd5)) {
                logDebug("check new apk  file md5 fail", this.updateInfo.apkFileMd5, apkFileMd5);
                if (!patchFile.delete() && !apkFile.delete()) {
                    logDebug("patch file delete fail");
                }
                return false;
            }

            // 删除差分文件
            if (!patchFile.delete()) {
                logDebug("patch file delete fail");
            }

            // 设置apk文件可读可执行
            if (apkFile.setExecutable(true, false) && apkFile.setReadable(true, false)) {
                return true;
            } else {
                context.deleteFile(this.getApkFileName());
                logDebug("set apk file executable or readable fail");
                return false;
            }
        } catch (Throwable ex) {
            logError(ex, "download diff apk fail ");
            return false;
        }
    }

    /**
     * 检查更新的任务
     */
    public final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkUpdate();
        }
    };

    /**
     * 检查更新
     *
     * @return 成功获取到更新信息返回true
     */
    public final boolean checkUpdate() {
        try {
            // Covers a check submitted before initAsync was called or before init succeeded.
            if (!initialized) {
                logDebug("app update  is initializing");
                this.state = -1;
                return false;
            }
            //notify listener
            notifyCheckStart();

            // Only the connect timeout comes from timeoutSeconds; read and write use OkHttp's
            // defaults.
            OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(timeoutSeconds, TimeUnit.SECONDS).build();

            // Each value is wrapped in double quotes, and null values such as siteCode are sent as
            // an empty string.
            FormBody formBody = new FormBody.Builder().add("packageName", quote(packageName)).add("revision", quote(this.getRevision()))
                    .add("sdkint", quote(Build.VERSION.SDK_INT))
                    .add("clientApkMd5", quote(apkMd5))
                    .add("deviceId", quote(String.format("%08x", deviceIdHash)))
                    .add("parameters", quote(null)).add("siteCode", quote(siteCode)).build();

            Response response = httpClient.newCall
                    (new Request.Builder().url(serverUrl(baseUrl + checkPath)).post(formBody).build()).execute();

            // Any HTTP status is parsed as JSON, and a body that does not parse throws and is
            // reported through the exception path below.
            String resultJson = response.body().string();
            logDebug(resultJson);
            //parse data to data model
            this.updateInfo = UpdateInfo.fromJson(resultJson);
            if (null != this.updateInfo) {
                notifyCheckResult(updateInfo.hasUpdate);
                return true;
            }
            notifyCheckFailed("App update check response data error " + resultJson, null);
        } catch (Throwable ex) {
            notifyCheckFailed("App update check exception", ex);
        }
        return false;
    }

    ///-1 init  1 checking 2 has checked 3 check error 4 downloading 5 downloaded 6 download error
    public void checkUpdate0() {
        if (TextUtils.isEmpty(this.baseUrl)) {
            throw new NullPointerException("The ApiUrl can not  be  null! ");
        }
        // A check cannot start while another check (state 1) or a download (state 4) is in
        // progress; every other state, including errors and finished downloads, allows a new one.
        if ((this.state != 1)) {
            if ((this.state != 4)) { //正在下载的时候不能再次进行检查
                executor.execute(this.checkTask);
            }
        }
    }

    public final void notifyCheckStart() {
        state = 1;
        // Clears a cancel flag left over from an earlier download before a new cycle starts.
        cancelled = false;
        if (this.listener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UpdateListener l = listener;
                    if (l != null) l.onCheckStart();
                }
            });
        }
    }

    public boolean isApkDownloaded() {
        try {
            if (this.updateInfo == null) {
                return false;
            }
            File apkFile = this.context.getFileStreamPath(this.getApkFileName());
            if (!apkFile.exists()) {
                return false;
            }
            //检查文件的md5
            String apkFileMd5 = FileMd5.getMd5(apkFile.getAbsolutePath());
            // A file left from an earlier run counts only if its MD5 matches the current update,
            // so a file from another version returns false.
            if (this.updateInfo.apkFileMd5.equalsIgnoreCase(apkFileMd5)) {
                return true;   //说明已经存在了
            }
        } catch (Throwable ex) {
            logError(ex, "is app downloaded exception");
        }
        return false;
    }

    public Uri getApkUri() {
        if ((this.updateInfo != null) && (this.context != null)) {
            File apkFile = this.context.getFileStreamPath(this.getApkFileName());
            if (!apkFile.exists()) {
                return null;
            }
            // Private files need a content URI before another app, such as the package installer,
            // can open them.
            return FileProviderUtil.fileToUri(context, apkFile);
        }
        return null;
    }

    //=============================下载的Task和方法执行体==================//

    /**
     * 更新文件下载使用的task
     */
    public final Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            downloadUpdate();
        }
    };

    public final void notifyDownloadFailed(final String message, final Throwable throwable) {
        logError(throwable, message);

        state = 6;
        if (listener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UpdateListener l = listener;
                    if (l != null) l.onDownloadError(message, throwable);
                }
            });
        }
    }

    public final boolean downloadUpdate() {
        try {
            notifyDownloadStart();

            // These fixed timeouts are longer than the check's, because whole APK files are
            // transferred here.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS).writeTimeout(300, TimeUnit.SECONDS).build();

            // Both md5 and apkmd5 carry the installed APK's hash; the ver parameter is added below
            // to choose the kind of file.
            String url = Uri.parse(serverUrl(baseUrl + downloadPath)).buildUpon().appendQueryParameter("pkgname", packageName)
                    .appendQueryParameter("revision", this.getRevision())
                    .appendQueryParameter("md5", apkMd5)
                    .appendQueryParameter("id", String.format("%08x", deviceIdHash))
                    .appendQueryParameter("apkmd5", apkMd5)
                    .appendQueryParameter("SystemVersion", new StringBuilder().append(Build.VERSION.SDK_INT).append(",").append(Build.VERSION.RELEASE).toString())
                    .appendQueryParameter("siteCode", siteCode == null ? "" : siteCode)
                    .toString();

            // First asks with ver=2; the response's content type decides whether a patch or a full
            // APK came back, and any other type or any failure falls through to the ver=1 request.
            if (preferPatch) {
                try {
                    String urlPatch = Uri.parse(url).buildUpon().appendQueryParameter("ver", String.valueOf(2)).toString();
                    Response response0 = httpClient.newCall(new Request.Builder().url(urlPatch).build()).execute();
                    // A body without a content type throws here, and the catch below sends it to
                    // the full-APK fallback.
                    String contentType = response0.body().contentType().toString();

                    logDebug("ver:2 ", contentType);
                    if ("application/x-patch".equalsIgnoreCase(contentType)) {
                        if (downloadPatch(response0)) {
                            notifyDownloadComplete();
                            return true;
                        }
                    }
                    if ("application/vnd.android.package-archive".equalsIgnoreCase(contentType)) {
                        if (downloadApk(response0)) {
                            notifyDownloadComplete();
                            return true;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            String urlApk = Uri.parse(url).buildUpon().appendQueryParameter("ver", String.valueOf(1)).toString();
            // The full-APK request is the last attempt, and its failure is the only one reported
            // to the listener.
            Response response1 = httpClient.newCall(new Request.Builder().url(urlApk).build()).execute();
            if (downloadApk(response1)) {   //下载完整apk
                notifyDownloadComplete();
                return true;
            }
            notifyDownloadFailed("App download fail  ", null);
        } catch (Throwable ex) {
            ex.printStackTrace();
            notifyDownloadFailed("App download exception ", ex);
        }
        return false;
    }

    public final void notifyDownloadComplete() {
        state = 5;
        if (listener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UpdateListener l = listener;
                    if (l != null) {
                        l.onProgress(100);
                        l.onDownloadFinished();
                    }
                }
            });
        }
    }

    public final void notifyDownloadStart() {
        // Setting state 4 is what makes startDownload and checkUpdate0 reject new work until the
        // download ends.
        state = 4;
        if (listener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    UpdateListener l = listener;
                    if (l != null) l.onDownloadStart();
                }
            });
        }
    }

    /**
     * With the system property prirobex.server set, its scheme and host replace the URL's own.
     */
    public static String serverUrl(String url) {
        // A property read on every call, so it can be changed at run time without rebuilding the
        // singleton.
        String server = System.getProperty("prirobex.server");
        if (TextUtils.isEmpty(server)) return url;
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery();
        // Trailing slashes on the override are removed first, so that joining it with the URL's
        // path, which starts with a slash, does not produce a double slash.
        return server.replaceAll("/+$", "") + path + query;
    }

    public Executor getExecutor() {
        return executor;
    }
}
