/*
 * Keeps per-event, per-decoder statistics in memory, saves them to shared preferences and uploads
 * saved sets to a remote log service. Record and clear tasks run on one record thread; loading,
 * saving and uploading run on one IO thread. A handler thread turns message 100 into a save and
 * message 200 into an upload, and statisticsLock guards the map wherever it is read or changed. At
 * construction the set saved last time moves under a to-upload key and an upload is scheduled. An
 * upload fetches temporary credentials over HTTP, posts the records, and clears the to-upload key
 * on success.
 */
package com.ixvoro.android.zview.manager.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixvoro.android.bslog.core.model.StsCredentials;
import com.ixvoro.android.bslog.core.model.StsResponse;
import com.ixvoro.android.zview.ZViewApp;
import com.ixvoro.android.zview.core.ZLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;

import com.aliyun.sls.android.sdk.core.Result;
import com.aliyun.sls.android.sdk.model.LogGroup;

import com.aliyun.sls.android.sdk.core.auth.StsTokenCredentialProvider;

/**
 * ZAnalyzer.java: 用于分析和统计数据
 */
public final class ZAnalyzer {
    public static final int SAVE_STATISTICS_DELAY_MILLIS = 1000; // 延时1秒保存
    public static final int UPLOAD_STATISTICS_DELAY_MILLIS = 1000; // 延时1秒上传
    private static final String TAG = "ZAnalyzer";

    /**
     * Single thread, so load, save and the blocking part of an upload run one at a time.
     */
    private final ExecutorService ioExecutor = Executors.newFixedThreadPool(1, ZAnalyzer::newIoThread);
    /**
     * Single thread, so record and clear tasks apply in the order they were submitted.
     */
    private final ExecutorService recordExecutor = Executors.newFixedThreadPool(1, ZAnalyzer::newRecordThread);
    private final Object statisticsLock = new Object();
    // 存储统计数据
    private final Map<String, Map<String, Statistics>> statisticsMap = new HashMap<>();
    private final Runnable saveTask = this::saveStatistics;
    private final Handler uploadHandler;
    private SharedPreferences preferences;

    /**
     * Needs ZViewApp.getInstance() to supply an application context, because preferences are
     * opened right away.
     */
    public ZAnalyzer() {
        HandlerThread thread = new HandlerThread("ZAnalyzer-handler");
        thread.start();
        // Runs on its own looper and only dispatches; the work itself goes to ioExecutor.
        this.uploadHandler = new Handler(thread.getLooper()) {
            private void uploadPending() {
                uploadPendingStatistics(ZAnalyzer.this);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // 保存统计数据
                        ioExecutor.execute(saveTask);
                        break;
                    case 200:
                        // 上报统计数据
                        ioExecutor.execute(this::uploadPending);
                        break;
                    default:
                        break;
                }
            }
        };

        // 初始化存储
        initPreferences(ZViewApp.getInstance().getApplicationContext());
    }

    private static Thread newIoThread(Runnable runnable) {
        return new Thread(runnable, "ZAnalyzer-IO");
    }

    private void loadAndScheduleUpload() {
        try {
            synchronized (statisticsLock) {
                // 已保存的数据转为待上传的数据
                Set<String> set = preferences.getStringSet("statistics_v1", null);
                if (set != null && !set.isEmpty()) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putStringSet("statistics_v1_to_upload", set);
                    editor.putStringSet("statistics_v1", null);
                    editor.apply();
                }
                // An upload is scheduled even when nothing was moved, so a set left over from a
                // failed upload gets another attempt.
                ZLog.i(TAG, "schedule upload statistics");
                Message message = uploadHandler.obtainMessage(200);
                uploadHandler.sendMessageDelayed(message, UPLOAD_STATISTICS_DELAY_MILLIS);
            }
        } catch (Exception e) {
            ZLog.w(TAG, "load statistics error:", e);
        }
    }

    private void initPreferences(Context context) {
        preferences = context.getSharedPreferences("com.ixvoro.android.zview.manager.analysis", Context.MODE_PRIVATE);
        loadStatisticsAsync();
    }

    private void uploadWithCredentials(
        StsCredentials credentials,
        Collection<Statistics> statistics) {
        try {
            StsTokenCredentialProvider credentialProvider = new StsTokenCredentialProvider(
                credentials.AccessKeyId, credentials.AccessKeySecret, credentials.SecurityToken);

            ClientConfiguration config = new ClientConfiguration();
            // Sets 15 s connection and socket timeouts, up to five concurrent requests and two
            // retries.
            config.setConnectionTimeout(15 * 1000);
            config.setSocketTimeout(15 * 1000);
            config.setMaxConcurrentRequest(5);
            config.setMaxErrorRetry(2);
            LOGClient client = new LOGClient("https://cn-hangzhou.log.aliyuncs.com", credentialProvider, config);
            ZViewApp.AppInfo appInfo = ZViewApp.getInstance().getOptions();
            // The group has an empty topic and the app package name as its source. Each statistic
            // becomes one version-5 record.
            LogGroup logstoreName = new LogGroup("", appInfo.packageName);
            for (Statistics statist : statistics) {
                logstoreName.PutLog(StatisticsPayloadBuilder.build(statist, appInfo, 5));
            }
            com.aliyun.sls.android.sdk.request.PostLogRequest req = new com.aliyun.sls.android.sdk.request.PostLogRequest("zview2", "defaultstore", logstoreName);
            client.asyncPostLog(req, new com.aliyun.sls.android.sdk.core.callback.CompletedCallback() {
                @Override
                public void onFailure(com.aliyun.sls.android.sdk.core.Request request, LogException clientException) {
                    com.aliyun.sls.android.sdk.request.PostLogRequest req = (com.aliyun.sls.android.sdk.request.PostLogRequest) request;
                    // A failure is only logged, leaving the to-upload set for a later attempt.
                    ZLog.i(TAG, "upload statistics failed:" + clientException.getErrorMessage());
                }

                @Override
                public void onSuccess(com.aliyun.sls.android.sdk.core.Request request, Result response) {
                    com.aliyun.sls.android.sdk.request.PostLogRequest req = (com.aliyun.sls.android.sdk.request.PostLogRequest) request;
                    com.aliyun.sls.android.sdk.result.PostLogResult putResponse = (com.aliyun.sls.android.sdk.result.PostLogResult) response;
                    ZLog.i(TAG, "upload statistics success");
                    // 将要上报的移除
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putStringSet("statistics_v1_to_upload", null);
                    editor.apply();
                }
            });
        } catch (Exception e) {
            ZLog.e(TAG, "upload statistics error, upload error:", e);
        }
    }

    /**
     * Finds or creates the event's map and the decoder's entry. A new entry is built from the
     * event; an existing one takes updateError. A save is then scheduled.
     */
    private void recordErrorEvent(Event errorEvent) {
        String decoderId = errorEvent.getDecoderId();
        synchronized (statisticsLock) {
            String eventName = errorEvent.getName();
            Map<String, Statistics> decoderMap = statisticsMap.get(eventName);
            if (decoderMap == null) {
                decoderMap = new HashMap<>();
                statisticsMap.put(eventName, decoderMap);
            }
            Statistics info = decoderMap.get(decoderId);
            if (info == null) {
                info = Statistics.fromEvent(errorEvent);
                decoderMap.put(decoderId, info);
            } else {
                info.updateError(errorEvent);
            }
        }
        scheduleUploadMessage();
    }

    /**
     * Clearing also schedules a save, so the saved set becomes empty about a second later.
     */
    private void clearStatistics() {
        synchronized (statisticsLock) {
            statisticsMap.clear();
        }
        scheduleUploadMessage();
    }

    /**
     * 上报数据
     */
    public static void uploadPendingStatistics(ZAnalyzer analyzer) {
        // Static, with the analyzer passed in. Reads the to-upload set and stops early when it is
        // absent or empty.
        ZLog.i(TAG, "upload statistics start");
        try {
            SharedPreferences prefs = analyzer.preferences;
            Set<String> uploadList = prefs.getStringSet("statistics_v1_to_upload", null);
            if (uploadList == null || uploadList.isEmpty()) {
                ZLog.i(TAG, "upload statistics canceled, data is empty");
                return;
            }
            List<Statistics> pendingStatis = new ArrayList<>();
            for (String tmp : uploadList) {
                // Each saved string is a JSON object. One malformed entry throws, and the outer
                // catch abandons the whole upload.
                JSONObject jsonObject = new JSONObject(tmp);
                Statistics info = new Statistics(
                    jsonObject.getString("eventName"),
                    jsonObject.getString("decoderId"),
                    jsonObject.getInt("totalCount"),
                    jsonObject.getInt("decodedCount"),
                    jsonObject.getInt("correctedCount"),
                    jsonObject.getLong("averageMillis"),
                    jsonObject.getLong("averageDecodedMillis"),
                    jsonObject.getLong("updatedTime")
                );
                pendingStatis.add(info);
            }

            OkHttpClient client = new OkHttpClient();
            // The query key is an MD5 hex of a fixed prefix joined with the MD5 hex of the data
            // name.
            String key = "zview2zview2" + okio.ByteString.encodeUtf8("statistics").md5().hex();
            key = okio.ByteString.encodeUtf8(key).md5().hex();
            HttpUrl req = HttpUrl.parse(ZViewApp.serverUrl("https://sts.example/sts/common/regist")).newBuilder()
                .addQueryParameter("project", "zview2")
                .addQueryParameter("uid", "zview2")
                .addQueryParameter("data", "statistics")
                .addQueryParameter("key", key)
                .build();
            // Blocking request; on the handler path it runs on the IO thread.
            String json = client.newCall(
                new Request.Builder().url(req).build()
            ).execute().body().string();
            StsResponse res = com.alibaba.fastjson.JSON.parseObject(json, StsResponse.class);
            // Only response code 200 leads to an upload. The data field holds the credentials as
            // JSON.
            if (res.code == 200) {
                StsCredentials credentials = com.alibaba.fastjson.JSON.parseObject(res.data, StsCredentials.class);
                analyzer.uploadWithCredentials(credentials, pendingStatis);
            } else {
                ZLog.i(TAG, "upload statistics error, can not get STS token:" + json);
            }
        } catch (Exception e) {
            ZLog.i(TAG, "upload statistics error, get STS token failed:" + e.getMessage());
        }
    }

    public static ZAnalyzer getInstance() {
        // Created on first use, through the holder class's static initialisation.
        return SingletonHolder.get();
    }

    private static Thread newRecordThread(Runnable runnable) {
        return new Thread(runnable, "ZAnalyzer-Record");
    }

    /**
     * Writes a full snapshot: the whole map is serialised under the lock and replaces the saved
     * set. A statistic that fails to serialise is dropped on its own.
     */
    private void saveStatistics() {
        try {
            // Returns quietly if preferences were never opened.
            if (preferences == null) {
                return;
            }
            ZLog.i(TAG, "save statistics: start");
            synchronized (statisticsLock) {
                Set<String> needSave = new HashSet<>(); // json set
                Collection<Map<String, Statistics>> stats = statisticsMap.values();
                for (Map<String, Statistics> map : stats) {
                    Collection<Statistics> values = map.values();
                    for (Statistics statis : values) {
                        try {
                            JSONObject info = Statistics.toJson(statis);
                            needSave.add(info.toString());
                        } catch (Exception ignore) {
                        }
                    }
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putStringSet("statistics_v1", needSave);
                // apply() commits the write asynchronously.
                editor.apply();
            }
            ZLog.i(TAG, "save statistics: success");
        } catch (Exception e) {
            ZLog.w(TAG, "save statistics: failed", e);
        }
    }

    /**
     * Same lookup as recordErrorEvent, except that an existing entry takes update instead of
     * updateError.
     */
    private void applyNewEvent(Event newEvent) {
        String decoderId = newEvent.getDecoderId();
        synchronized (statisticsLock) {
            String eventName = newEvent.getName();
            Map<String, Statistics> decoderMap = statisticsMap.get(eventName);
            if (decoderMap == null) {
                decoderMap = new HashMap<>();
                statisticsMap.put(eventName, decoderMap);
            }
            Statistics info = decoderMap.get(decoderId);
            if (info == null) {
                info = Statistics.fromEvent(newEvent);
                decoderMap.put(decoderId, info);
            } else {
                info.update(newEvent);
            }
        }
        scheduleUploadMessage();
    }

    private void loadStatisticsAsync() {
        ioExecutor.execute(this::loadAndScheduleUpload);
    }

    private void scheduleUploadMessage() {
        // Debounces saves: each call drops any pending message 100 and posts a new one 1000 ms
        // ahead. Events at 0, 400 and 900 ms therefore give a single save near 1900 ms.
        uploadHandler.removeMessages(100);
        uploadHandler.sendEmptyMessageDelayed(100, UPLOAD_STATISTICS_DELAY_MILLIS);
    }

    /**
     * 返回统计数据列表
     *
     * @return 所有统计信息
     */
    public List<Statistics> getStatistics() {
        // The list is new, but its elements are the live Statistics objects that record tasks keep
        // changing.
        List<Statistics> statisticsList = new ArrayList<>();

        synchronized (statisticsLock) {
            Collection<Map<String, Statistics>> stats = statisticsMap.values();
            for (Map<String, Statistics> map : stats) {
                Collection<Statistics> values = map.values();
                statisticsList.addAll(values);
            }
        }
        return statisticsList;
    }

    public void recordErrorResultEvent(Event errorEvent) {
        // Returns at once; the event is applied later on the record thread.
        recordExecutor.execute(() -> recordErrorEvent(errorEvent));
    }

    public void recordNewResultEvent(Event newEvent) {
        recordExecutor.execute(() -> applyNewEvent(newEvent));
    }

    public void requestUploadStatistics() {
        // Not deduplicated, unlike saves: each call posts another upload message.
        Message message = uploadHandler.obtainMessage(200);
        uploadHandler.sendMessageDelayed(message, UPLOAD_STATISTICS_DELAY_MILLIS);
    }

    public void resetStatistics() {
        // Queued on the record thread, so events submitted earlier are applied before the clear.
        recordExecutor.execute(this::clearStatistics);
    }

    public static class SingletonHolder {
        private static final ZAnalyzer INSTANCE = new ZAnalyzer();

        public static ZAnalyzer get() {
            return INSTANCE;
        }
    }
}
