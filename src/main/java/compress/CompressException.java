/*
 * A checked exception that carries both a message and its cause.
 */
package compress;

/**
 * Packing files into one archive failed.
 */
public class CompressException extends Exception {
    public CompressException(String message, Throwable cause) {
        super(message, cause);
    }
}
