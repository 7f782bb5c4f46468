/*
 * Process-wide logger that prints to logcat at or above a configurable threshold and forwards
 * warnings and errors to the built-in remote analysis and an optional custom sink. The singleton
 * is created lazily through Holder, and its constructor initializes the built-in sink with the app
 * context.
 */
package com.ixvoro.android.zview.core.log;

import android.util.Log;

import com.ixvoro.android.zview.ZViewApp;

public final class ZLogCore {
    /**
     * Threshold for printing only; forwarding in log depends on WARN, not on this value.
     */
    private int logLevel = Log.WARN;

    private LogAnalysis customAnalysis = null;
    private final LogAnalysis builtinAnalysis = new AliyunLogAnalysis();

    private ZLogCore() {
        builtinAnalysis.init(ZViewApp.getInstance().getApplicationContext());
    }

    private void notifyCustomAnalysis(String message, Throwable throwable) {
        // Read once into a local so a concurrent setCustomLogAnalysis cannot switch sinks
        // mid-call; exceptions from the sink are written to logcat, not rethrown.
        LogAnalysis customAnalysis = this.customAnalysis;
        if (customAnalysis != null) {
            try {
                if (throwable == null) {
                    customAnalysis.logMessage(message);
                } else {
                    customAnalysis.logException(message, throwable);
                }
            } catch (Exception e) {
                Log.e("ZView", "custom log error", e);
            }
        }
    }

    public static ZLogCore getInstance() {
        return ZLogCore.Holder.SINGLETON;
    }

    public void log(int level, String tag, String message) {
        if (logLevel <= level) {
            Log.println(level, tag, message);
        }
        // Forwarding ignores logLevel, e.g. with logLevel ERROR a WARN call is not printed but is
        // still uploaded.
        if (level >= Log.WARN) {
            builtinAnalysis.logMessage(message);
            notifyCustomAnalysis(message, null);
        }
    }

    public void log(int level, String tag, String message, Throwable tr) {
        if (logLevel <= level) {
            Log.println(level, tag, message + '\n' + Log.getStackTraceString(tr));
        }
        if (level >= Log.WARN) {
            builtinAnalysis.logException(message, tr);
            notifyCustomAnalysis(message, tr);
        }
    }

    public void setCustomLogAnalysis(LogAnalysis customLogAnalysis) {
        this.customAnalysis = customLogAnalysis;
    }

    public void setLogLevel(int level) {
        switch (level) {
            case Log.VERBOSE:
            case Log.DEBUG:
            case Log.INFO:
            case Log.WARN:
            case Log.ERROR:
            case Log.ASSERT:
                logLevel = level;
                break;
            // Any other value, e.g. 42, resets the threshold to WARN.
            default:
                logLevel = Log.WARN;
        }
    }

    public static class Holder {
        public static final ZLogCore SINGLETON = new ZLogCore();
    }
}
