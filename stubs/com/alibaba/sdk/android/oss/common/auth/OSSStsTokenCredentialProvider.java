/* Stand-in for the Alibaba OSS Android SDK (com.alibaba.sdk.android.oss), which no registry here serves: a put uploads the file by HTTP PUT to the endpoint the client was configured with. Called members only. */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider {
    private final OSSFederationToken token;

    public OSSStsTokenCredentialProvider(OSSFederationToken token) {
        this.token = token;
    }

    public OSSFederationToken getFederationToken() {
        return token;
    }
}
