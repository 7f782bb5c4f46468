/*
 * Holds the uploader's immutable settings, built through Builder, and getters hand them out. Only
 * the business name can be changed through the builder; every other value keeps the builder
 * default. getStsPath and getServerUrl pass through server(), which reads the system property on
 * every call, so setting or clearing it takes effect without rebuilding the config.
 */
package obtenor.config;

import java.util.Objects;

/**
 * Where and how the uploader sends files: the OSS endpoint and bucket, the STS token service, and
 * retry, timeout, thread and batch limits. A business name selects the app id and the folder.
 * With the system property prirobex.server set, its scheme and host replace the services' hosts.
 */
public final class UploadConfig {
    /**
     * Nothing in this class checks the network type; it is only stored and returned.
     */
    public enum NetworkType {
        ANY, ONLY_WIFI
    }

    private final String business;
    private final String endpoint;
    private final String bucket;
    private final String stsPath;
    private final String serverUrl;
    private final String user;
    private final String token;
    private final int retryCount;
    private final int timeout;
    private final int threadCount;
    private final int batchSize;
    private final NetworkType networkType;

    private UploadConfig(Builder b) {
        this.business = b.business;
        this.endpoint = b.endpoint;
        this.bucket = b.bucket;
        this.stsPath = b.stsPath;
        this.serverUrl = b.serverUrl;
        this.user = b.user;
        this.token = b.token;
        this.retryCount = b.retryCount;
        this.timeout = b.timeout;
        this.threadCount = b.threadCount;
        this.batchSize = b.batchSize;
        this.networkType = b.networkType;
    }

    private static String server(String url) {
        String server = System.getProperty("prirobex.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // URI.create throws IllegalArgumentException if the stored URL is malformed, but only when
        // the property is set.
        java.net.URI uri = java.net.URI.create(url);
        return server.replaceAll("/+$", "") + (uri.getRawPath() == null ? "" : uri.getRawPath());
    }

    /**
     * Unlike the STS and server URLs, the endpoint is not rewritten by the property.
     */
    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getStsPath() {
        return server(stsPath);
    }

    public String getServerUrl() {
        return server(serverUrl);
    }

    /**
     * Returns the same value as getFolder: both are the business name.
     */
    public String getAppId() {
        return business;
    }

    public String getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    /** Remote folder of single uploads: the business name. */
    public String getFolder() {
        return business;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getThreadCount() {
        return threadCount;
    }

    /** Files gathered before a batch of batchable jobs is sent as one archive. */
    public int getBatchSize() {
        return batchSize;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UploadConfig)) return false;
        UploadConfig that = (UploadConfig) o;
        // Equality and hashCode use only business, endpoint, bucket, stsPath and user. The two
        // methods use the same fields, so equal configs hash alike.
        return Objects.equals(business, that.business) && Objects.equals(endpoint, that.endpoint)
                && Objects.equals(bucket, that.bucket) && Objects.equals(stsPath, that.stsPath)
                && Objects.equals(user, that.user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(business, endpoint, bucket, stsPath, user);
    }

    /**
     * Defaults apply to every field the builder does not set.
     */
    public static final class Builder {
        private String business = "ObteNor";
        private String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";
        private String bucket = "obtenor";
        private String stsPath = "https://obtenor.example/api/sts/token";
        private String serverUrl = "https://obtenor.example";
        private String user = "default";
        private String token = "";
        private int retryCount = 3;
        /**
         * Stored as given; the class applies no unit conversion.
         */
        private int timeout = 30000;
        private int threadCount = 2;
        private int batchSize = 10;
        private NetworkType networkType = NetworkType.ANY;

        /**
         * Accepts any value, including null, with no check.
         */
        public Builder business(String business) {
            this.business = business;
            return this;
        }

        public UploadConfig build() {
            return new UploadConfig(this);
        }
    }
}
