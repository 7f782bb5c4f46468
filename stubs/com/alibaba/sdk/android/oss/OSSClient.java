/* Stand-in for the Alibaba OSS Android SDK (com.alibaba.sdk.android.oss), which no registry here serves: a put uploads the file by HTTP PUT to the endpoint the client was configured with. Called members only. */
package com.alibaba.sdk.android.oss;

import android.content.Context;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PUTs the file to {scheme}://{bucket}.{endpoint host}/{objectKey}. With the system property
 * prirobex.server set, its scheme and host replace the endpoint's and the path /{objectKey} stays;
 * the bucket goes in the x-oss-bucket header.
 */
public class OSSClient implements OSS {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "OSSClient");
        t.setDaemon(true);
        return t;
    });

    private final String endpoint;
    private final OSSStsTokenCredentialProvider credentialProvider;
    private final ClientConfiguration conf;

    /**
     * The context argument is ignored in this stub.
     */
    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint.contains("://") ? endpoint : "https://" + endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf == null ? new ClientConfiguration() : conf;
    }

    @Override
    public void asyncPutObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        EXECUTOR.execute(() -> {
            try {
                PutObjectResult result = putObject(request);
                if (callback != null) {
                    callback.onSuccess(request, result);
                }
            } catch (ClientException e) {
                if (callback != null) {
                    callback.onFailure(request, e, null);
                }
            } catch (ServiceException e) {
                if (callback != null) {
                    callback.onFailure(request, null, e);
                }
            }
        });
    }

    @Override
    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        ClientException last = null;
        for (int attempt = 0; attempt <= conf.maxErrorRetry; attempt++) {
            try {
                return put(request);
            } catch (ClientException e) {
                last = e;
            }
        }
        throw last;
    }

    private String url(PutObjectRequest request) {
        String path = "/" + request.getObjectKey().replaceAll("^/+", "");
        String server = System.getProperty("prirobex.server");
        if (server != null && !server.isEmpty()) {
            return server.replaceAll("/+$", "") + path;
        }
        URI uri = URI.create(endpoint);
        String port = uri.getPort() > 0 ? ":" + uri.getPort() : "";
        return uri.getScheme() + "://" + request.getBucketName() + "." + uri.getHost() + port + path;
    }

    private PutObjectResult put(PutObjectRequest request) throws ClientException, ServiceException {
        File file = new File(request.getUploadFilePath());
        HttpURLConnection connection = null;
        try {
            long total = file.length();
            connection = (HttpURLConnection) new URL(url(request)).openConnection();
            connection.setConnectTimeout(conf.connectionTimeout);
            connection.setReadTimeout(conf.socketTimeout);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("x-oss-bucket", String.valueOf(request.getBucketName()));
            // Only the STS security token is sent in this stub; the SDK also signs each request
            // with an Authorization header built from the access key pair.
            if (credentialProvider != null && credentialProvider.getFederationToken() != null) {
                connection.setRequestProperty("x-oss-security-token", credentialProvider.getFederationToken().getSecurityToken());
            }
            OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (progress != null) {
                        progress.onProgress(request, sent, total);
                    }
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                // A failing status gives a ServiceException with only the code and a fixed message
                // here; the SDK also fills in the error code and request id parsed from the
                // response body.
                throw new ServiceException(code, "put object failed: HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                in.readAllBytes();
            }
            return new PutObjectResult(code, connection.getHeaderField("ETag"));
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientException(String.valueOf(e.getMessage()), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
