/* Stand-in for the Alibaba OSS Android SDK (com.alibaba.sdk.android.oss), which no registry here serves: a put uploads the file by HTTP PUT to the endpoint the client was configured with. Called members only. */
package com.alibaba.sdk.android.oss.common.auth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class OSSFederationToken {
    private final String tempAk;
    private final String tempSk;
    private final String securityToken;
    private long expiration;

    /** expirationInGMTFormat: yyyy-MM-dd'T'HH:mm:ss'Z'; getExpiration() then gives epoch seconds. */
    public OSSFederationToken(String tempAk, String tempSk, String securityToken, String expirationInGMTFormat) {
        this.tempAk = tempAk;
        this.tempSk = tempSk;
        this.securityToken = securityToken;
        setExpirationInGMTFormat(expirationInGMTFormat);
    }

    public void setExpirationInGMTFormat(String expirationInGMTFormat) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            expiration = format.parse(expirationInGMTFormat).getTime() / 1000L;
        } catch (ParseException | NullPointerException e) {
            expiration = 0;
        }
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    @Override
    public String toString() {
        return "OSSFederationToken [tempAk=" + tempAk + ", expiration=" + expiration + "]";
    }
}
