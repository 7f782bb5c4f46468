/*
 * Turns one Statistics into a log record whose fields depend on a payload version. Each higher
 * version carries the previous version's fields plus more, and versions 2 and 3 produce identical
 * records.
 */
package com.ixvoro.android.zview.manager.analysis;

import com.aliyun.sls.android.sdk.model.Log;

import com.ixvoro.android.zview.ZViewApp;

/**
 * StatisticsPayloadBuilder.java
 * Purpose: 统计payload构造器
 */
final class StatisticsPayloadBuilder {

    /**
     * A version outside 1 to 5 matches no case and returns a record with no time and no content.
     * ZAnalyzer builds version 5.
     */
    public static Log build(Statistics statist, ZViewApp.AppInfo appInfo, int version) {
        Log payload = new Log();
        switch (version) {
            case 1: {
                // Time is whole seconds since the epoch, cast to int. Counts and averages are
                // stored as strings through concatenation with "".
                payload.PutTime((int) (System.currentTimeMillis() / 1000L));
                payload.PutContent("event", statist.getEventName());
                payload.PutContent("decoder", statist.getDecoderId());
                payload.PutContent("total", statist.getTotalCount() + "");
                payload.PutContent("decode", statist.getDecodedCount() + "");
                payload.PutContent("correct", statist.getCorrectedCount() + "");
                break;
            }
            // Versions 2 and 3 share this branch, which adds both average costs and the version
            // number.
            case 2:
            case 3: {
                payload.PutTime((int) (System.currentTimeMillis() / 1000L));
                payload.PutContent("event", statist.getEventName());
                payload.PutContent("decoder", statist.getDecoderId());
                payload.PutContent("total", statist.getTotalCount() + "");
                payload.PutContent("decode", statist.getDecodedCount() + "");
                payload.PutContent("correct", statist.getCorrectedCount() + "");
                payload.PutContent("avgMillis", statist.getAverageMillis() + "");
                payload.PutContent("avgDecodedMillis", statist.getAverageDecodedMillis() + "");
                payload.PutContent("version", version + "");
                break;
            }
            case 4: {
                payload.PutTime((int) (System.currentTimeMillis() / 1000L));
                payload.PutContent("event", statist.getEventName());
                payload.PutContent("decoder", statist.getDecoderId());
                payload.PutContent("total", statist.getTotalCount() + "");
                payload.PutContent("decode", statist.getDecodedCount() + "");
                payload.PutContent("correct", statist.getCorrectedCount() + "");
                payload.PutContent("avgMillis", statist.getAverageMillis() + "");
                payload.PutContent("avgDecodedMillis", statist.getAverageDecodedMillis() + "");
                payload.PutContent("version", version + "");
                // Version 4 adds a fixed library version string to the version 2/3 fields.
                payload.PutContent("zview", "2.8.0");
                break;
            }
            case 5: {
                payload.PutTime((int) (System.currentTimeMillis() / 1000L));
                payload.PutContent("event", statist.getEventName());
                payload.PutContent("decoder", statist.getDecoderId());
                payload.PutContent("total", statist.getTotalCount() + "");
                payload.PutContent("decode", statist.getDecodedCount() + "");
                payload.PutContent("correct", statist.getCorrectedCount() + "");
                payload.PutContent("avgMillis", statist.getAverageMillis() + "");
                payload.PutContent("avgDecodedMillis", statist.getAverageDecodedMillis() + "");
                payload.PutContent("version", version + "");
                payload.PutContent("zview", "2.8.0");
                // Version 5 adds the host app's version, taken from the app options.
                payload.PutContent("app", appInfo.appVersion);
                break;
            }
        }
        return payload;
    }

}
