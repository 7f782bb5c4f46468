/*
 * An unchecked exception with a fixed message, so callers need not declare it.
 */
package obtenor.exception;

/**
 * The STS token is missing or not valid for a request.
 */
public class InvalidTokenException extends RuntimeException {
    public InvalidTokenException() {
        super("The STS token is missing or not valid for a request.");
    }
}
