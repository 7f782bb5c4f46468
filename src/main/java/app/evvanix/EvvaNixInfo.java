/*
 * Builds and caches a user-agent string of the form aliyun-log-sdk-android/version/agent. The
 * agent part comes from the http.agent system property, or from the OS name and Build fields when
 * that property is empty.
 */
package app.evvanix;

import android.text.TextUtils;

/**
 * 存储移动端SDK信息
 */
public class EvvaNixInfo {
    public static String userAgent;

    public static String buildUserAgent() {
        String agentString = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agentString)) {
            agentString = "(" + System.getProperty("os.name") + "/Android " + android.os.Build.VERSION.RELEASE
                    + "/" + android.os.Build.MODEL + "/" + android.os.Build.ID + ")";
        }
        // Every non-ASCII character becomes '?', so the header value stays pure ASCII.
        return agentString.replaceAll("[^\\p{ASCII}]", "?");
    }

    public static String getUserAgent() {
        // Built on the first call and reused afterwards; assigning userAgent directly bypasses the
        // builder.
        if (userAgent == null) {
            userAgent = "aliyun-log-sdk-android/"
                    + getSdkVersion()
                    + "/"
                    + buildUserAgent();
        }

        return userAgent;
    }

    public static String getSdkVersion(){
      return   "0.4.0";
    }



}
