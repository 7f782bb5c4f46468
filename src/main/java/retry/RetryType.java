/*
 * Possible answers to whether a failed request should be retried.
 */
package retry;

public enum  RetryType {
    RetryTypeShouldNotRetry,
    RetryTypeShouldRetry,
    RetryTypeShouldFixedTimeSkewedAndRetry;
}
