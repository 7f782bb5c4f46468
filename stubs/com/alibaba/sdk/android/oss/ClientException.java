/* Stand-in for the Alibaba OSS Android SDK (com.alibaba.sdk.android.oss), which no registry here serves: a put uploads the file by HTTP PUT to the endpoint the client was configured with. Called members only. */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
