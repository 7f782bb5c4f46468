/*
 * Decides whether a failed network request should be retried, given its error and how many retries
 * have already run.
 */
package retry;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import network.NetworkError;
import network.NetworkLog;

public class RetryPolicy {
    /**
     * Default of 2, which the constructor always overwrites with its argument.
     */
    public int maxRetries = 2;

    public RetryPolicy(int maxRetries) {
        setMaxRetries(maxRetries);
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * No error, or a retryCount at or above maxRetries, stops at once; with maxRetries 2, only
     * counts 0 and 1 can retry.
     */
    public RetryType shouldRetry(NetworkError error, int retryCount) {
        if (error == null || retryCount >= maxRetries) {
            return RetryType.RetryTypeShouldNotRetry;
        }

        if (error.cancelled) {
            return RetryType.RetryTypeShouldNotRetry;
        }

        error.getErrorCode();
        error.getErrorMessage();
        // Server errors (status 500 or above) retry before the cause is examined.
        if (error.statusCode >= 500) {
            return RetryType.RetryTypeShouldRetry;
        }

        Exception cause = (Exception) error.getCause();
        // A local interruption stops retrying, but a socket timeout, which is a subclass of
        // InterruptedIOException, falls through and retries.
        if (cause instanceof InterruptedIOException && !(cause instanceof SocketTimeoutException)) {
            // 本地中断，不再请求
            NetworkLog.log("[shouldRetry] - is interrupted!");
            return RetryType.RetryTypeShouldNotRetry;
        }
        if (cause instanceof IllegalArgumentException) {
            return RetryType.RetryTypeShouldNotRetry;
        }

        return RetryType.RetryTypeShouldRetry;
    }
}
