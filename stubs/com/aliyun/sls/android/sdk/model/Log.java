/* Stand-in for the Aliyun log service Android SDK (com.aliyun.sls.android.sdk), which no registry here serves: posts each log group as JSON to the endpoint the client was configured with. Called members only. */
package com.aliyun.sls.android.sdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, Object> content = new LinkedHashMap<>();

    public Log() {
        content.put("__time__", (int) (System.currentTimeMillis() / 1000L));
    }

    public void PutContent(String key, String value) {
        content.put(key, value == null ? "" : value);
    }

    public void PutTime(int time) {
        content.put("__time__", time);
    }

    public Map<String, Object> GetContent() {
        return content;
    }
}
