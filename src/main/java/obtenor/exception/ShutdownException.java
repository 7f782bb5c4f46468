/*
 * An unchecked exception with a fixed message.
 */
package obtenor.exception;

/**
 * The uploader has been shut down.
 */
public class ShutdownException extends RuntimeException {
    public ShutdownException() {
        super("The uploader has been shut down.");
    }
}
