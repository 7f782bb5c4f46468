/*
 * Sends log messages and exception stack traces to a remote log service in the background.
 * logMessage and logException are ignored until init has stored the app info; after that they
 * queue uploadMessage or uploadException on a shared thread pool. Each upload builds a one-entry
 * LogGroup tagged with the installation id and device fields and passes it to performLogAnalysis.
 * performLogAnalysis gets its LOGClient from obtainClient, which fetches and caches a temporary
 * STS credential over HTTP and rebuilds the client once the cached token has expired.
 */
package com.ixvoro.android.zview.core.log;

import com.aliyun.sls.android.sdk.model.LogGroup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoro.android.zview.ZViewApp;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.HttpUrl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;

import com.aliyun.sls.android.sdk.core.Request;
import com.aliyun.sls.android.sdk.core.Result;

import com.aliyun.sls.android.sdk.core.auth.StsTokenCredentialProvider;

final class AliyunLogAnalysis implements LogAnalysis {
    /**
     * Cached pool: upload work, including the blocking token request in obtainClient, runs off the
     * caller's thread and reuses idle threads; every thread is named LogAnalysis-IO.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool((r) -> {
        return newThread(r);
    });
    /**
     * Set once, under the lock in init; logException and logMessage drop calls while it is false.
     */
    private boolean initialized = false;
    private ZViewApp.AppInfo options;

    /**
     * Last token accepted by obtainClient; client is built from it, so the two are replaced
     * together.
     */
    private StsToken stsToken = null;
    private LOGClient client;

    private static Thread newThread(Runnable r) {
        return new Thread(r, "LogAnalysis-IO");
    }

    /**
     * Adds six fields from the app info to an entry; both upload paths call it.
     */
    private static void addCommonParams(com.aliyun.sls.android.sdk.model.Log log, ZViewApp.AppInfo opt) {
        log.PutContent("zview", opt.libraryVersion);
        log.PutContent("appPackage", opt.packageName);
        log.PutContent("appVersion", opt.appVersion);
        log.PutContent("system", opt.osVersion);
        log.PutContent("deviceBrand", opt.brand);
        log.PutContent("deviceName", opt.deviceName);
    }

    private void performLogAnalysis(LogGroup log) {
        try {
            // May block on the token request; a null client means no credential could be obtained,
            // and the entry is dropped without a retry.
            LOGClient cli = obtainClient();
            if (cli == null) return;

            // Posting is asynchronous; the outcome is only written to logcat, and failed entries
            // are not queued again.
            cli.asyncPostLog(new com.aliyun.sls.android.sdk.request.PostLogRequest("zview2", "log", log), new com.aliyun.sls.android.sdk.core.callback.CompletedCallback() {
                @Override
                public void onFailure(Request request, LogException clientException) {
                    com.aliyun.sls.android.sdk.request.PostLogRequest req = (com.aliyun.sls.android.sdk.request.PostLogRequest) request;
                    Log.w("LogAnalysis", "log analysis failed", clientException);
                }

                @Override
                public void onSuccess(Request request, Result result) {
                    com.aliyun.sls.android.sdk.request.PostLogRequest req = (com.aliyun.sls.android.sdk.request.PostLogRequest) request;
                    com.aliyun.sls.android.sdk.result.PostLogResult res = (com.aliyun.sls.android.sdk.result.PostLogResult) result;

                    Log.d("LogAnalysis", "log analysis success");
                }
            });
        } catch (Exception e) {
            Log.w("LogAnalysis", "performLogAnalysis error", e);
        }
    }

    private void uploadMessage(String message) {
        ZViewApp.AppInfo opt = options;
        if (opt == null) return;
        try {
            // The group topic is "log" here and "exception" in uploadException; the source is the
            // installation id.
            LogGroup log = new LogGroup("log", opt.installationId);
            com.aliyun.sls.android.sdk.model.Log content = new com.aliyun.sls.android.sdk.model.Log();
            content.PutContent("message", message);
            log.PutLog(content);

            addCommonParams(content, opt);
            performLogAnalysis(log);
        } catch (Exception e) {
            Log.w("LogAnalysis", "logException error:", e);
        }
    }

    private void uploadException(Throwable throwable, String extra) {
        ZViewApp.AppInfo opt = options;
        if (opt == null) return;
        try {
            LogGroup log = new LogGroup("exception", opt.installationId);
            com.aliyun.sls.android.sdk.model.Log content = new com.aliyun.sls.android.sdk.model.Log();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            // The message field holds the caller's text, a newline, then the full stack trace as
            // printStackTrace writes it; a null extra becomes the text "null".
            content.PutContent("message", extra + "\n" + sw.toString());
            log.PutLog(content);

            addCommonParams(content, opt);
            performLogAnalysis(log);
        } catch (Exception e) {
            Log.w("LogAnalysis", "logException error:", e);
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
     * empty string for null or empty input or when MD5 is unavailable.
     */
    private static String md5Hex(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        } else {
            MessageDigest md5;
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                Log.w("LogAnalysis", "can not find MD5 method");
                return "";
            }
            byte[] bytes = md5.digest(string.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte bt : bytes) {
                // Masking maps the signed byte into 0..255, e.g. byte -1 gives 255 and "ff"
                // instead of a negative value.
                int iVal = bt & 0xff;
                String hex = Integer.toHexString(iVal);
                // Single-digit values get a leading zero, e.g. 10 becomes "0a", so each of the 16
                // digest bytes yields two characters, 32 in all.
                if (1 == hex.length()) {
                    sb.append(0).append(hex);
                } else {
                    sb.append(hex);
                }
            }
            return sb.toString();
        }
    }

    public AliyunLogAnalysis() {
    }

    /**
     * Synchronized so concurrent upload threads share one token request and never build clients in
     * parallel.
     */
    public synchronized LOGClient obtainClient() {
        StsToken stsToken = this.stsToken;
        // The cached token is reused while it has no expiration or expires in the future;
        // otherwise a fresh one is requested.
        if (stsToken != null && (stsToken.expiration == null || stsToken.expiration.after(new Date()))) {
            return client;
        }

        StsToken newToken = null;
        HttpUrl url = HttpUrl.parse(ZViewApp.serverUrl("https://sts-service.example/sts/common/regist"));
        if (url != null) {
            // signed key that the token service expects for this project
            String signature = md5Hex("zview2zview2" + md5Hex("statistics"));
            HttpUrl fullUrl = url.newBuilder().addQueryParameter("project", "zview2").addQueryParameter("uid", "zview2").addQueryParameter("data", "statistics").addQueryParameter("key", signature).build();
            okhttp3.Request request = new okhttp3.Request.Builder().url(fullUrl).build();
            try {
                // Synchronous call on the current thread; performLogAnalysis reaches it from the
                // executor.
                ResponseBody body = new OkHttpClient().newCall(request).execute().body();
                if (body == null) {
                    Log.w("LogAnalysis", "request sts token error: body is null");
                } else {
                    try {
                        // Any parse failure, including a reply without code or data, is caught
                        // below and leaves newToken null.
                        StsToken.StsResponse2 response = StsToken.parseStsResponse(body.byteStream());
                        if (response.code == 200) {
                            newToken = response.data;
                        } else {
                            Log.w("LogAnalysis",
                                    "request sts token error: response code " + response.code + "\n" + response.message);
                        }
                    } catch (Exception e) {
                        Log.w("LogAnalysis", "request sts token error: unexpected body");
                    }
                }
            } catch (Exception e) {
                Log.w("LogAnalysis", "request sts token error", e);
            }
        }

        if (newToken != null) {
            Date expiration = newToken.expiration;
            // A token already expired on arrival is discarded, so the cached client is not
            // replaced and null is returned.
            if (expiration != null ? expiration.after(new Date()) : true) {
                this.stsToken = newToken;
                StsTokenCredentialProvider authProvider = new StsTokenCredentialProvider(newToken.accessKeyId, newToken.accessKeySecret, newToken.securityToken);
                com.aliyun.sls.android.sdk.ClientConfiguration config = new com.aliyun.sls.android.sdk.ClientConfiguration();
                // Timeouts are 15000 ms; at most five requests run at once, and a failed request
                // is retried up to twice.
                config.setConnectionTimeout(15000);
                config.setSocketTimeout(15000);
                config.setMaxConcurrentRequest(5);
                config.setMaxErrorRetry(2);
                client = new LOGClient("https://cn-hangzhou.log.aliyuncs.com", authProvider, config);
                return client;
            }
        }

        // Reached when the URL does not parse, the request or parse fails, the reply code is not
        // 200, or the new token is already expired; the old token and client stay, so the next
        // call tries again.
        Log.w("LogAnalysis", "can not get STS token");
        return null;
    }

    @Override
    public void init(Context context) {
        synchronized (this) {
            // Only the first call proceeds; later calls return even before the first has set
            // options.
            if (initialized) return;
            initialized = true;
        }

        // Assigned outside the lock; an upload that runs before this assignment finds options null
        // and does nothing.
        options = ZViewApp.getInstance().getOptions();
    }

    @Override
    public void logException(String message, Throwable throwable) {
        if (!initialized) return;
        executor.execute(() -> uploadException(throwable, message));
    }

    @Override
    public void logMessage(String message) {
        if (!initialized) return;
        executor.execute(() -> uploadMessage(message));
    }
}
