/* Stand-in for the Alibaba OSS Android SDK (com.alibaba.sdk.android.oss), which no registry here serves: a put uploads the file by HTTP PUT to the endpoint the client was configured with. Called members only. */
package com.alibaba.sdk.android.oss.model;

public class OSSRequest {
    private CRC64Config crc64 = CRC64Config.NULL;

    /**
     * The value is stored but never read, so YES turns on no CRC64 check, unlike the real SDK.
     */
    public void setCRC64(CRC64Config crc64) {
        this.crc64 = crc64;
    }

    public enum CRC64Config {
        NULL, YES, NO
    }
}
