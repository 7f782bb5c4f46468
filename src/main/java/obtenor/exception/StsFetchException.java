/*
 * An unchecked exception that takes the caller's message.
 */
package obtenor.exception;

/**
 * No STS token could be fetched within the configured retries.
 */
public class StsFetchException extends RuntimeException {
    public StsFetchException(String message) {
        super(message);
    }
}
