package com.ixvoro.android.zview.core.log;

import a3.a_2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoro.android.zview.ZViewApp;

import ie.b0_2;
import ie.d0_2;
import ie.g0_2;
import ie.x_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t2.b_2;
import t2.c_2;

import u2.d_2;
import u2.h_2;

import v2.e_2;

final class AliyunLogAnalysis implements LogAnalysis {
    /**
     * Cached pool so each upload runs off the caller's thread; uploads are not ordered and the
     * pool can grow with bursts.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool((r) -> {
        return newThread(r);
    });
    private boolean initialized = false;
    private ZViewApp.AppInfo options;

    private StsToken stsToken = null;
    private b_2 client;

    private static Thread newThread(Runnable r) {
        return new Thread(r, "LogAnalysis-IO");
    }

    private static void addCommonParams(a_2 log, ZViewApp.AppInfo opt) {
        log.b("zview", opt.zviewVersion);
        log.b("appPackage", opt.appPackage);
        log.b("appVersion", opt.appVersion);
        log.b("system", opt.system);
        log.b("deviceBrand", opt.deviceBrand);
        log.b("deviceName", opt.deviceName);
    }

    private void performLogAnalysis(a3.b_2 log) {
        try {
            b_2 cli = obtainClient();
            if (cli == null) return;

            cli.b(new b3.a_2("zview2", "log", log), new w2.a_2() {
                @Override
                public void onFailure(d_2 request, c_2 clientException) {
                    b3.a_2 req = (b3.a_2) request;
                    Log.w("LogAnalysis", "log analysis failed", clientException);
                }

                @Override
                public void onSuccess(d_2 request, h_2 result) {
                    b3.a_2 req = (b3.a_2) request;
                    c3.a_2 res = (c3.a_2) result;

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
            // Content params are added after the content is attached to the log, so they rely on
            // the same content object being referenced, not copied.
            a3.b_2 log = new a3.b_2("log", opt.source);
            a_2 content = new a_2();
            content.b("message", message);
            log.b(content);

            addCommonParams(content, opt);
            performLogAnalysis(log);
        } catch (Exception e) {
            Log.w("LogAnalysis", "logException error:", e);
        }
    }

    /**
     * The caller's message comes first, then the stack trace, e.g. "save
     * failed\njava.lang.IllegalStateException: ...".
     */
    private void uploadException(Throwable throwable, String extra) {
        ZViewApp.AppInfo opt = options;
        if (opt == null) return;
        try {
            a3.b_2 log = new a3.b_2("exception", opt.source);
            a_2 content = new a_2();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            content.b("message", extra + "\n" + sw.toString());
            log.b(content);

            addCommonParams(content, opt);
            performLogAnalysis(log);
        } catch (Exception e) {
            Log.w("LogAnalysis", "logException error:", e);
        }
    }

    /**
     * Empty or null input yields "" rather than the digest of an empty string. Bytes are
     * zero-padded to two hex digits, so 0x0a becomes "0a" and the result is always 32 characters.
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
                int iVal = bt & 0xff;
                String hex = Integer.toHexString(iVal);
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
     * Synchronized so concurrent uploads reuse one token and client instead of each requesting a
     * new one. A token with no expiration is treated as never expiring.
     */
    public synchronized b_2 obtainClient() {
        StsToken stsToken = this.stsToken;
        if (stsToken != null && (stsToken.expiration == null || stsToken.expiration.after(new Date()))) {
            return client;
        }

        StsToken newToken = null;
        x_2 url = x_2.l("https://sts-service.example/sts/common/regist");
        if (url != null) {
            // signed key that the token service expects for this project
            String signature = md5Hex("zview2zview2" + md5Hex("statistics"));
            x_2 fullUrl = url.j().a("project", "zview2").a("uid", "zview2").a("data", "statistics").a("key", signature).b();
            d0_2 request = new d0_2.a_2().n(fullUrl).b();
            try {
                // Any network or parse failure leaves newToken null, so this call returns null and
                // the upload is dropped; the next upload tries again.
                g0_2 body = new b0_2().B(request).m().a();
                if (body == null) {
                    Log.w("LogAnalysis", "request sts token error: body is null");
                } else {
                    try {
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
            // A token that is already expired on arrival is not stored, so the previous client
            // stays in the field but is not returned.
            if (expiration != null ? expiration.after(new Date()) : true) {
                this.stsToken = newToken;
                e_2 authProvider = new e_2(newToken.accessKeyId, newToken.accessKeySecret, newToken.securityToken);
                t2.a_2 config = new t2.a_2();
                // Timeout values are in milliseconds (15 s each); the remaining two settings cap
                // concurrency and retries for the client.
                config.h(15000);
                config.k(15000);
                config.i(5);
                config.j(2);
                client = new b_2("https://cn-hangzhou.log.aliyuncs.com", authProvider, config);
                return client;
            }
        }

        Log.w("LogAnalysis", "can not get STS token");
        return null;
    }

    @Override
    public void init(Context context) {
        // Only the flag is guarded; options is set after the lock, so a log call in between is
        // accepted but skipped by the null check on options.
        synchronized (this) {
            if (initialized) return;
            initialized = true;
        }

        options = ZViewApp.getInstance().getOptions();
    }

    @Override
    public void logException(String message, Throwable throwable) {
        // Calls before init are dropped, not queued.
        if (!initialized) return;
        executor.execute(() -> uploadException(throwable, message));
    }

    @Override
    public void logMessage(String message) {
        if (!initialized) return;
        executor.execute(() -> uploadMessage(message));
    }
}
