/*
 * Static logging front end: every priority method builds a ZView-prefixed tag and passes level,
 * tag, message and optional throwable to the ZLogCore singleton, which also receives the level
 * setting and a custom log analyser. The priority constants use the same values as
 * android.util.Log.
 */
package com.ixvoro.android.zview.core;

import com.ixvoro.android.zview.core.log.LogAnalysis;
import com.ixvoro.android.zview.core.log.ZLogCore;

/**
 * ZView，日志。
 */
public final class ZLog {

    /**
     * Priority constant; use ZLog.v.
     */
    public static final int VERBOSE = 2;

    /**
     * Priority constant; use ZLog.d.
     */
    public static final int DEBUG = 3;

    /**
     * Priority constant; use ZLog.i.
     */
    public static final int INFO = 4;

    /**
     * Priority constant; use ZLog.w.
     */
    public static final int WARN = 5;

    /**
     * Priority constant; use ZLog.e.
     */
    public static final int ERROR = 6;

    /**
     * Priority constant; use ZLog.wtf.
     */
    public static final int ASSERT = 7;

    /**
     * Sends VERBOSE (2), the lowest of the priority constants.
     */
    public static void v(String tag, String msg) {
        String tempTag = buildTag(tag);
        ZLogCore.getInstance().log(VERBOSE, tempTag, msg);
    }


    /**
     * The throwable goes to ZLogCore unchanged, alongside the message.
     */
    public static void v(String tag, String msg, Throwable tr) {
        String tempTag = buildTag(tag);
        ZLogCore.getInstance().log(VERBOSE, tempTag, msg, tr);
    }

    /**
     * Every tag gets the same prefix: null or empty becomes "ZView", and "Camera" becomes
     * "ZView.Camera".
     */
    private static String buildTag(String tag) {
        String tempTag;
        if (tag == null || tag.isEmpty()) {
            tempTag = "ZView";
        } else {
            tempTag = "ZView." + tag;
        }
        return tempTag;
    }

    public static void d(String tag, String msg) {
        String tempTag = buildTag(tag);

        ZLogCore.getInstance().log(DEBUG, tempTag, msg);
    }


    public static void d(String tag, String msg, Throwable tr) {
        String tempTag = buildTag(tag);

        ZLogCore.getInstance().log(DEBUG, tempTag, msg, tr);
    }


    public static void i(String tag, String msg) {
        String tempTag = buildTag(tag);
        ZLogCore.getInstance().log(INFO, tempTag, msg);
    }


    public static void i(String tag, String msg, Throwable tr) {
        String tempTag = buildTag(tag);
        ZLogCore.getInstance().log(INFO, tempTag, msg, tr);
    }


    public static void w(String tag, String msg) {
        String tempTag = buildTag(tag);
        ZLogCore.getInstance().log(WARN, tempTag, msg);
    }


    public static void w(String tag, String msg, Throwable tr) {
        String tempTag = buildTag(tag);
        ZLogCore.getInstance().log(WARN, tempTag, msg, tr);
    }



    public static void e(String tag, String msg) {
        String tempTag = buildTag(tag);
        ZLogCore.getInstance().log(ERROR, tempTag, msg);
    }


    public static void e(String tag, String msg, Throwable tr) {
        String tempTag = buildTag(tag);
        ZLogCore.getInstance().log(ERROR, tempTag, msg, tr);
    }


    /**
     * Sends ASSERT (7), the highest of the priority constants.
     */
    public static void wtf(String tag, String msg) {
        String tempTag = buildTag(tag);
        ZLogCore.getInstance().log(ASSERT, tempTag, msg);
    }


    public static void wtf(String tag, String msg, Throwable tr) {
        String tempTag = buildTag(tag);
        ZLogCore.getInstance().log(ASSERT, tempTag, msg, tr);
    }

    /**
     * 设置日志级别。
     *
     * @param level 业务日志级别。
     */
    public static void setLogLevel(int level) {
        // The level goes to ZLogCore unchecked; the priority constants above are the values the
        // log methods send with each message.
        ZLogCore.getInstance().setLogLevel(level);
    }

    /**
     * 自定义日志分析器。
     */
    public static void setCustomLogAnalysis(LogAnalysis logAnalysis) {
        // The analyser is handed to the shared ZLogCore instance, so setting it affects every ZLog
        // call in the process.
        ZLogCore.getInstance().setCustomLogAnalysis(logAnalysis);
    }
}
