/* Stand-in for the Aliyun log service Android SDK (com.aliyun.sls.android.sdk), which no registry here serves: posts each log group as JSON to the endpoint the client was configured with. Called members only. */
package com.aliyun.sls.android.sdk;

import com.aliyun.sls.android.sdk.core.auth.StsTokenCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs to {scheme}://{project}.{endpoint host}/logstores/{logstore}/shards/lb. With the system
 * property prirobex.server set, its scheme and host replace the endpoint's, the path stays, and the
 * project goes in the x-log-project header.
 */
public class LOGClient {
    private final String endpoint;
    private final StsTokenCredentialProvider credentials;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    public LOGClient(String endpoint, StsTokenCredentialProvider credentials, ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.credentials = credentials;
        this.conf = conf == null ? new ClientConfiguration() : conf;
        this.executor = Executors.newFixedThreadPool(Math.max(1, this.conf.maxConcurrentRequest), r -> {
            Thread t = new Thread(r, "LOGClient");
            t.setDaemon(true);
            return t;
        });
    }

    public void asyncPostLog(PostLogRequest request, CompletedCallback<PostLogRequest, PostLogResult> callback) {
        executor.execute(() -> {
            LogException last = null;
            for (int attempt = 0; attempt <= conf.maxErrorRetry; attempt++) {
                try {
                    PostLogResult result = post(request);
                    if (callback != null) {
                        callback.onSuccess(request, result);
                    }
                    return;
                } catch (LogException e) {
                    last = e;
                }
            }
            if (callback != null) {
                callback.onFailure(request, last);
            }
        });
    }

    private String url(PostLogRequest request) {
        URI uri = URI.create(endpoint);
        String path = "/logstores/" + request.mLogStoreName + "/shards/lb";
        String server = System.getProperty("prirobex.server");
        if (server != null && !server.isEmpty()) {
            return server.replaceAll("/+$", "") + path;
        }
        String port = uri.getPort() > 0 ? ":" + uri.getPort() : "";
        return uri.getScheme() + "://" + request.mProject + "." + uri.getHost() + port + path;
    }

    private PostLogResult post(PostLogRequest request) throws LogException {
        HttpURLConnection connection = null;
        try {
            byte[] body = request.mLogGroup.LogGroupToJsonString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url(request)).openConnection();
            connection.setConnectTimeout(conf.connectionTimeout);
            connection.setReadTimeout(conf.socketTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-log-project", request.mProject);
            connection.setRequestProperty("x-log-bodyrawsize", String.valueOf(body.length));
            // Only the security token and key id are sent, and no signature is made from the key
            // secret, unlike the real SDK, which signs each request in an Authorization header.
            if (credentials != null) {
                connection.setRequestProperty("x-acs-security-token", credentials.getSecurityToken());
                connection.setRequestProperty("x-acs-accesskey-id", credentials.getAccessKeyId());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new LogException(String.valueOf(code), "post log failed: HTTP " + code, null);
            }
            try (InputStream in = connection.getInputStream()) {
                in.readAllBytes();
            }
            PostLogResult result = new PostLogResult();
            result.setStatusCode(code);
            return result;
        } catch (LogException e) {
            throw e;
        } catch (Exception e) {
            throw new LogException("ClientException", String.valueOf(e.getMessage()), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
