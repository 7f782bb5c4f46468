package compress;

/**
 * Checked failure of compressing or reading compressed data (ByteReader, upload zips).
 */
public class CompressException extends Exception {
    public CompressException(String message) {
        super(message);
    }
}
