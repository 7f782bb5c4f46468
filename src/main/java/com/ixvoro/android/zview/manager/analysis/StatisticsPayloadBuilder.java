package com.ixvoro.android.zview.manager.analysis;

import a3.a_2;

import com.ixvoro.android.zview.ZViewApp;

/**
 * StatisticsPayloadBuilder.java
 * Purpose: 统计payload构造器
 */
final class StatisticsPayloadBuilder {

    /**
     * Each version adds fields on top of the one before it. An unknown version returns a payload
     * with no fields or time set.
     */
    public static a_2 build(Statistics statist, ZViewApp.AppInfo appInfo, int version) {
        a_2 payload = new a_2();
        switch (version) {
            case 1: {
                // The time is epoch seconds cast to int.
                payload.c((int) (System.currentTimeMillis() / 1000L));
                payload.b("event", statist.getEventName());
                payload.b("decoder", statist.getDecoderId());
                payload.b("total", statist.getTotalCount() + "");
                payload.b("decode", statist.getDecodedCount() + "");
                payload.b("correct", statist.getCorrectedCount() + "");
                break;
            }
            case 2:
            case 3: {
                payload.c((int) (System.currentTimeMillis() / 1000L));
                payload.b("event", statist.getEventName());
                payload.b("decoder", statist.getDecoderId());
                payload.b("total", statist.getTotalCount() + "");
                payload.b("decode", statist.getDecodedCount() + "");
                payload.b("correct", statist.getCorrectedCount() + "");
                payload.b("avgMillis", statist.getAverageMillis() + "");
                payload.b("avgDecodedMillis", statist.getAverageDecodedMillis() + "");
                payload.b("version", version + "");
                break;
            }
            case 4: {
                payload.c((int) (System.currentTimeMillis() / 1000L));
                payload.b("event", statist.getEventName());
                payload.b("decoder", statist.getDecoderId());
                payload.b("total", statist.getTotalCount() + "");
                payload.b("decode", statist.getDecodedCount() + "");
                payload.b("correct", statist.getCorrectedCount() + "");
                payload.b("avgMillis", statist.getAverageMillis() + "");
                payload.b("avgDecodedMillis", statist.getAverageDecodedMillis() + "");
                payload.b("version", version + "");
                // This is a fixed string, not read from the app.
                payload.b("zview", "2.8.0");
                break;
            }
            case 5: {
                payload.c((int) (System.currentTimeMillis() / 1000L));
                payload.b("event", statist.getEventName());
                payload.b("decoder", statist.getDecoderId());
                payload.b("total", statist.getTotalCount() + "");
                payload.b("decode", statist.getDecodedCount() + "");
                payload.b("correct", statist.getCorrectedCount() + "");
                payload.b("avgMillis", statist.getAverageMillis() + "");
                payload.b("avgDecodedMillis", statist.getAverageDecodedMillis() + "");
                payload.b("version", version + "");
                payload.b("zview", "2.8.0");
                // Version 5 adds the host app version taken from appInfo.
                payload.b("app", appInfo.appVersion);
                break;
            }
        }
        return payload;
    }

}
