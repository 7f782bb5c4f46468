/* Stand-in for the Aliyun log service Android SDK (com.aliyun.sls.android.sdk), which no registry here serves: posts each log group as JSON to the endpoint the client was configured with. Called members only. */
package com.aliyun.sls.android.sdk.core.auth;

public class StsTokenCredentialProvider {
    final String accessKeyId;
    final String accessKeySecret;
    final String securityToken;

    public StsTokenCredentialProvider(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
