/*
 * Turns HTTP exchanges and exceptions into silent, low-priority notifications, and shows a log's
 * text as a list of text rows when a notification's LogViewId reaches this fragment.
 * formatRequestLog and logException build the text and pass it to showNotification.
 * showNotification keys the text by a random id in the static pendingLogs map and puts that id in
 * the intent that opens BestActivity. For error logs only, it also writes the text to the data
 * cache and puts the id first in the "LogViewList" entry. When the view is set up, onInitView
 * takes the text from content, then from pendingLogs, then from the cache, and splits it into
 * 4000-character rows. If none of these holds a log, it shows every cached error log instead, and
 * it closes the fragment when that is empty too.
 */
package logview;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.BaseRecyclerAdapter;
import app.widget.KitFragment;

import com.ixvoro.android.kit.view.BestActivity;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import app.kit.KitBase;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public class LogViewFragment extends KitFragment {
    /**
     * Log text keyed by the LogViewId placed in each notification's intent. onInitView removes an
     * entry when it reads it, so an id is served from this map at most once; only error logs can
     * be found again later, through the data cache. Entries for notifications that are never
     * tapped stay in the map.
     */
    public static final HashMap<String, String> pendingLogs = new HashMap<>();

    /**
     * Text passed to setTitle in onInitView when the fragment has an activity.
     */
    public String title;
    /**
     * Text to display; when it is empty, onInitView fills it from pendingLogs or from the data
     * cache using the intent's LogViewId.
     */
    public String content;

    /**
     * Creates a fragment titled "Log" with empty content and shows it right away, so the text it
     * displays is resolved later by onInitView from the host activity's intent.
     */
    static public LogViewFragment newInstance(Context context) {
        LogViewFragment fragment = new LogViewFragment();
        fragment.setLogData("Log", "");
        fragment.showInContext(context);
        return fragment;
    }

    /**
     * Returns a new fragment only when logging is enabled and the activity's intent carries a
     * non-empty LogViewId; otherwise it returns null. The returned fragment holds empty content,
     * and onInitView reads the id again from the hosting activity's intent.
     */
    static public LogViewFragment fromIntent(Activity activity) {
        if (KitBase.getSharedKit().getLogger().isEnabled() && activity != null && activity.getIntent() != null) {
            String id = activity.getIntent().getStringExtra("LogViewId");
            if (KitBase.getSharedKit ().isNotEmpty(id)) {
                LogViewFragment fragment = new LogViewFragment();
                fragment.setLogData ("Log", "");

                return fragment;
            }
        }
        return null;
    }

    /**
     * 格式化HTTP请求
     * @param startTime 开始请求的时间点
     * @param response 响应数据
     * @return 格式化后的内容
     */
    static public String formatRequestLog(long startTime, final Response response) {
        // Both guards return an empty string, so callers get no log text and no notification is
        // posted when there is no app context or the logger is disabled.
        if (KitBase.getSharedKit ().getAppContext () == null) {
            return "";
        }

        if (!KitBase.getSharedKit ().getLogger().isEnabled()) {
            return "";
        }

        StringBuilder log = new StringBuilder();

        try {
            Request request = response.request();
            // startTime is expected to come from System.nanoTime(); the nanosecond difference
            // divided by 1e6 gives milliseconds, e.g. 25,000,000 ns becomes 25.0ms.
            double costTime = (System.nanoTime() - startTime) / 1e6d;
            String status = "" + response.code();

            // First block: a blank line, then "Request <url> <ms>ms <code>", then the request
            // headers, each block separated by CRLF.
            log.append("\r\n");
            log.append("Request ").append(request.url()).append(" ").append(costTime).append("ms").append(" ").append(status);
            log.append("\r\n");
            log.append(request.headers());
            log.append("\r\n");

            RequestBody body = request.newBuilder().build().body();

            // A FormBody is logged as one line per entry. An entry with an empty name is logged as
            // its value alone.
            if (body instanceof FormBody) {
                int size = ((FormBody) body).size();
                for (int i = 0; i < size; ++i) {
                    String name = ((FormBody) body).name(i);
                    if (KitBase.getSharedKit ().isEmpty(name)) {
                        log.append(((FormBody) body).value(i));
                        log.append("\r\n");
                        continue;
                    }

                    log.append(name);
                    log.append(" = ");

                    String value = ((FormBody) body).value(i);

                    log.append(value);
                    log.append("\r\n");
                }
            } else if (body instanceof MultipartBody) {
                List<MultipartBody.Part> parts = ((MultipartBody) body).parts();

                // Every part's headers are logged as "name: value"; a header value containing
                // "filename=" marks the part as a file, so its bytes are replaced by the text
                // "File content".
                for (MultipartBody.Part part : parts) {
                    boolean isFile = false;

                    Headers headers = part.headers();
                    if (headers != null) {
                        int length = headers.size();
                        for (int i = 0; i < length; ++i) {
                            String key = headers.name(i);
                            String value = headers.value(i);

                            log.append(key).append(": ").append(value);
                            log.append("\r\n");

                            // 文件
                            if (value != null && value.contains("filename=")) {
                                isFile = true;
                            }
                        }
                    }

                    RequestBody partBody = part.body();
                    if (partBody != null) {
                        if (isFile) {
                            log.append("File content");
                            log.append("\r\n");
                        } else {
                            // A non-file part is copied into an in-memory buffer and logged as
                            // UTF-8 text; an exception in the reads below is caught, and whatever
                            // is still in the buffer is appended instead.
                            Buffer buffered = new Buffer();
                            partBody.writeTo(buffered);
                            try {
                                String normal = buffered.readUtf8();
                                log.append(normal).append("\r\n");

                                // 再次尝试解码
                                String decoded = Okio.buffer(new GzipSource(buffered)).readUtf8();
                                log.append(decoded).append("\r\n");
                            } catch (Exception ignored) {
                                log.append(buffered.readUtf8());
                                log.append("\r\n");
                            }
                        }
                    }
                    log.append("\r\n");
                }
            } else if (body != null) {
                // Any other non-null body is copied into a buffer and logged whole as UTF-8; a
                // null body adds nothing to this section.
                Buffer buffered = new Buffer();
                body.writeTo(buffered);
                log.append(buffered.readUtf8());
                log.append("\r\n");
            }


            // Response headers follow after a blank line, and the response body is appended after
            // them.
            log.append("\r\n");
            log.append(response.headers());

            // 响应日志
            String result;

            // Produces the response body text, or a short note when the body is null or its
            // Content-Type contains octet-stream, image or video, so binary content is never
            // decoded as text.
            Callable<String> responseCallable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    ResponseBody resp = response.body();
                    if (resp == null) {
                        return "Response body is null";
                    }
                    MediaType contentType = resp.contentType();
                    if (contentType != null && (contentType.toString().contains("octet-stream") || contentType.toString().contains("image") || contentType.toString().contains("video"))) {
                        return "The ResponseBody Content-Type is " + contentType.toString();
                    }
                    BufferedSource source = resp.source();
                    // request(Long.MAX_VALUE) is called on the source before its buffer is read. The
                    // buffer is read through clone().
                    source.request(Long.MAX_VALUE);
                    // request(Long.MAX_VALUE) loads the whole body into the source's buffer, and
                    // reading a clone leaves those bytes in place, so the normal consumer of the
                    // response can still read the body afterwards.
                    Buffer buffered = source.getBuffer();
                    return buffered.clone().readUtf8();
                }
            };
            // The empty string is the fallback handed to callSafelyOr for the case where the read
            // cannot produce text.
            result = KitBase.getSharedKit ().callSafelyOr(responseCallable, "");

            // JSON美化
            if (KitBase.getSharedKit ().isNotNull(result) && result.length() < 40000) {
                result = KitBase.getSharedKit ().getJsonKit().formatJson(result);
            }

            log.append("\r\n");
            log.append(result);

            String url = request.url().toString();
            String host = request.url().host();
            String prefix = KitBase.getSharedKit ().getDateFormatter().format(new Date(), "HH:mm:ss") + "  ";

            List<String> segments = request.url().pathSegments();
            StringBuilder path = new StringBuilder();
            // Path segments are appended in order, each followed by "/", so segments [api, user]
            // give "api/user/".
            for(int i= 0; i < segments.size(); ++i) {
                path.append(segments.get(i)).append("/");
            }

            String requestPath = path.toString();

            // Notification text is the status code, two spaces and the slash-joined path, e.g.
            // "200  api/user/".
            requestPath = "" + response.code() + "  " + requestPath;

            String title = prefix + url.replace (host, "");
            String details = log.toString();
            // 通知
            showNotification(KitBase.getSharedKit ().getAppContext(), title, requestPath, details, false);
        } catch (Throwable ignored) {}

        // Returned even if an exception stopped the building part way, in which case it holds only
        // what was appended before the failure; the notification is posted only when every step
        // before it succeeded.
        return log.toString();
    }

    /**
     * 记录异常并以通知展示
     * @param e 异常对象
     */
    static public void logException(Throwable e) {
        // As in formatRequestLog, nothing happens without an app context or with logging off, and
        // a null throwable is ignored.
        if (KitBase.getSharedKit ().getAppContext() == null) {
            return;
        }

        if (!KitBase.getSharedKit ().getLogger().isEnabled()) {
            return;
        }

        if (e != null) {
            try {
                Date now = new Date ();
                String prefix = KitBase.getSharedKit ().getDateFormatter ().format (now, "HH:mm:ss") + " ";
                // Title is the time plus the exception's canonical class name. The notification
                // text is the OS, SDK and app version line, and the stored log adds the full
                // date-time and the stack trace below that line.
                String title = prefix + e.getClass ().getCanonicalName ();
                String androidInfo = "Android:" + KitBase.getSharedKit ().getDeviceInfo().getOsVersion() + "-" + KitBase.getSharedKit ().getDeviceInfo().getSdkVersion() + "  " +
                        KitBase.getSharedKit ().getAppHelper().getVersionName() + "-" + KitBase.getSharedKit ().getAppHelper().getVersionCode();
                String log = androidInfo + "\n" + KitBase.getSharedKit().getDateFormatter ().format (now, "yyyy-MM-dd HH:mm:ss") + "\n" + KitBase.getSharedKit ().getLogger ().getStackTraceString (e);

                // Passing true makes showNotification also persist this log in the data cache, so
                // it appears in the history list after its pending entry is gone.
                showNotification(KitBase.getSharedKit ().getAppContext(), title, androidInfo, log, true);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Posts one notification that links to the given log. Any Context works, since the application
     * context is used to get the notification service, create the channel and build the
     * PendingIntent. If the service is unavailable, the log is not stored anywhere.
     */
    static public void showNotification(Context context, String title, String text, String log, boolean isError) {
        Context applicationContext = context.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }

        // All notifications share channel "BEST". On Android 8.0 and above it is created on every
        // call with minimum importance, no vibration and no sound; those channel settings then
        // govern how the notification behaves.
        String channelId = "BEST";
        // 8.0
        if (KitBase.getSharedKit ().getDeviceInfo().isOreoOrAbove()) {
            NotificationChannel channel = new NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_MIN);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        // Priority -2 is the minimum priority, and defaults 4 selects only the default lights;
        // together with the empty vibration pattern and null sound, these keep the notification
        // silent on older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, channelId)
                .setContentTitle(title).setContentText(text)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setPriority(-2)
                .setDefaults(4)
                .setVibrate(new long[]{0})
                .setSound(null)
                .setAutoCancel(true);

        // A fresh UUID keys the log for each call. Its hashCode serves as both the PendingIntent
        // request code and the notification id, so each notification carries its own intent extras
        // and does not replace the others.
        String id = UUID.randomUUID().toString();
        Intent intent = new Intent(context, BestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LogViewId", id);

        // Stored before the notification is posted, so the text is in the map by the time the user
        // can tap it.
        pendingLogs.put(id, log);

        // Only error logs are persisted. The text is cached under its id, and the id is inserted
        // at index 0 of "LogViewList", so the history list runs newest first.
        if (isError) {
            // 保存日志
            KitBase.getSharedKit ().getDataCache().put(id, log);
            List<String> cacheLogList = KitBase.getSharedKit ().getDataCache().getList("LogViewList", String.class);

            if (cacheLogList == null) {
                cacheLogList = new ArrayList<>();
            }

            cacheLogList.add(0, id);
            KitBase.getSharedKit ().getDataCache().put("LogViewList", cacheLogList);
        }

        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take the
        // new extras; FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(id.hashCode(), builder.build());
    }

    /**
     * Each row is a plain TextView with 9sp black text holding one chunk of at most 4000
     * characters. A long press on any row copies the content field, not just that row, to the
     * clipboard.
     */
    public final BaseRecyclerAdapter<String> logAdapter = new BaseRecyclerAdapter<String>(0) {
        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(LogViewFragment.this.getContext());
            view.setTextSize(9);
            view.setTextColor(Color.BLACK);
            return super.createHolder(view);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position) {
            View itemView = holder.itemView;
            if (itemView instanceof TextView) {
                ((TextView) itemView).setText(getItem(position));
            }
        }

        @Override
        public boolean onItemLongClick(BaseViewHolder holder, int position) {
            // Always returns true, so the long press counts as handled even when copying fails;
            // the status text appears only when the copy reports success.
            if (getKitInstance().getDeviceInfo().copyToClipboard(LogViewFragment.this.getContext(), content)) {
                LogViewFragment.this.setStatusText("Copy to clipboard");
            }
            return true;
        }
    };

    @Override
    public void onInitView() {
        super.onInitView();

        Activity activity = getActivity();
        if (activity != null) {
            setTitle(title);
            // Lets the log screen follow the device's rotation sensor.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // The callable builds the list of rows, and the observer attached to the resulting
        // LiveData either hands the rows to the adapter or closes the fragment.
        runAsyncLiveData(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> results = new ArrayList<>();
                Activity activity = requireActivity();
                String logId = activity.getIntent().getStringExtra("LogViewId");

                // Content set explicitly takes priority. Otherwise the pending entry for the
                // intent's id is taken and removed, so a second open of the same notification
                // falls back to the cache, which holds only error logs.
                if (getKitInstance().isEmpty(content)) {
                    content = pendingLogs.remove(logId);
                }

                if (getKitInstance().isEmpty(content) && getKitInstance().isNotEmpty(logId)) {
                    content = getKitInstance().getDataCache().get(logId, String.class);
                }

                // 显示单条数据
                if (getKitInstance().isNotEmpty(content)) {
                    int size = content.length();
                    // Page count is the length divided by 4000, rounded up. For 9500 characters it
                    // is 3, giving chunks [0,4000), [4000,8000) and [8000,9500); for exactly 8000
                    // characters it is 2, and the last chunk always ends at size.
                    int page = size % 4000 == 0 ? size / 4000 : size / 4000 + 1;
                    for (int i = 0; i < page; ++i) {
                        int end = (i == page - 1) ? size : (i + 1) * 4000;
                        results.add(content.substring(i * 4000, end));
                    }

                    return results;
                }

                // Without a single log, each id in LogViewList is looked up in stored order,
                // newest first. Its text is split the same way, and ids whose cached text is empty
                // are skipped.
                List<String> dataCacheSize = getKitInstance().getDataCache().getList("LogViewList", String.class);

                // 显示缓存所有历史数据
                if (getKitInstance().isNotEmptyCollection(dataCacheSize)) {
                    for (String item : dataCacheSize) {
                        String logItem = getKitInstance().getDataCache().get(item, String.class);
                        if (getKitInstance().isNotEmpty(logItem)) {
                            int size = logItem.length();
                            int page = size % 4000 == 0 ? size / 4000 : size / 4000 + 1;
                            for (int i = 0; i < page; ++i) {
                                int end = (i == page - 1) ? size : (i + 1) * 4000;
                                results.add(logItem.substring(i * 4000, end));
                            }
                        }
                    }
                }

                return results;
            }
        }).observe(asFragment(), new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> logs) {
                // An empty row list closes the fragment instead of showing a blank screen.
                if (getKitInstance().isEmptyCollection(logs)) {
                    dismissFragment();
                } else {
                    logAdapter.setData(logs);
                }
            }
        });
    }

    /**
     * Takes effect only if called before onInitView runs; a non-empty content skips the lookup by
     * LogViewId entirely.
     */
    public void setLogData(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view is a RecyclerView created in code, bound to logAdapter and padded by 5
        // pixels on each side.
        RecyclerView layout = new RecyclerView(inflater.getContext());
        getDelegate().initRecyclerView(layout, false);
        layout.setAdapter(logAdapter);
        layout.setPadding(5, 5, 5, 5);
        return layout;
    }
}
