/* Stand-in for the Alibaba OSS Android SDK (com.alibaba.sdk.android.oss), which no registry here serves: a put uploads the file by HTTP PUT to the endpoint the client was configured with. Called members only. */
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
    private final int statusCode;
    private final String eTag;

    public PutObjectResult(int statusCode, String eTag) {
        this.statusCode = statusCode;
        this.eTag = eTag;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
