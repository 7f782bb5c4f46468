/*
 * Holds an access key id, secret, security token and expiration string in public fields, and
 * outTime reports expiry by parsing Expiration as a UTC timestamp and comparing it with the
 * current clock.
 */
package com.ixvoro.android.bslog.core.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import logging.LogUtil;

public class StsCredentials {
    public String AccessKeyId;
    public String AccessKeySecret;
    public String SecurityToken;
    public String Expiration;

    public StsCredentials() {
    }

    public StsCredentials(String AccessKeyId, String AccessKeySecret, String SecurityToken, String Expiration) {
        this.AccessKeyId = AccessKeyId;
        this.AccessKeySecret = AccessKeySecret;
        this.SecurityToken = SecurityToken;
        this.Expiration = Expiration;
    }

    // True when the expiration time has passed or cannot be parsed.
    public boolean outTime() {
        boolean result = true;
        try {
            // 'T' and 'Z' are matched as literal text, so the string carries no zone and the UTC
            // setting below decides how it is read; a new formatter per call is never shared
            // between threads.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            result = format.parse(Expiration).before(new Date());
        } catch (Exception e) {
            LogUtil.error("StsCredentials", "parse Expiration error,Expiration:" + Expiration, e);
        }
        return result;
    }
}
