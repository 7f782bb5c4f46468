package app.kit;

import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class IoKit extends KitBase {

    /**
     * Safely closes a Cursor.
     * Handles null cursors and any exceptions during close operation.
     *
     * @param cursor The Cursor to close
     */
    public void closeCursor(final Cursor cursor) {
        if (isNotNull(cursor)) {
            // Close errors are logged and swallowed so cleanup never throws.
            callSafely(new Callable() {
                @Override
                public Object call() {
                    cursor.close();
                    return null;
                }
            });
        }
    }

    /**
     * Safely closes an array of Closeable objects.
     * Handles null arrays and any exceptions during close operations individually.
     *
     * @param closeable Array of Closeable objects to close
     */
    public void closeAll(final Closeable... closeable) {
        if (isNotEmptyArray(closeable)) {
            // Each close runs on its own, so one failing close does not skip the rest; null
            // entries only log an error.
            for (final Closeable closeable1 : closeable) {
                callSafely(new Callable() {
                    @Override
                    public Object call() throws IOException {
                        closeable1.close();
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Converts a String to a byte array.
     * Handles null input by returning null.
     *
     * @param source The String to convert
     * @return byte array representation of the string or null if source is null
     */
    public byte[] toBytes(String source) {
        // Uses the platform default charset, which on Android is UTF-8.
        return isNull(source) ? null : source.getBytes();
    }

    /**
     * Converts a byte array to an InputStream.
     * Handles null or empty input arrays by returning null.
     *
     * @param data The byte array to convert
     * @return ByteArrayInputStream containing the data or null if input is null/empty
     */
    public InputStream toStream(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return new ByteArrayInputStream(data);
    }

    /**
     * Copies data from an InputStream to an OutputStream
     * This method reads data from the input stream in chunks (8KB) and writes it to the output stream.
     * It does nothing unless both streams are non-null.
     *
     * @param in Source InputStream to read data from
     * @param os Destination OutputStream to write data to
     * @throws IOException If an I/O error occurs during read/write operations
     */
    public void copy(InputStream in, OutputStream os) throws IOException {
        if (isNotNull(in) && isNotNull(os)) {
            byte[] buffer = new byte[1024 * 8];
            int len = 0;
            // Stops on a read of 0 as well as -1; a stream that returns 0 before its end is cut
            // short.
            while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                os.write(buffer, 0, len);
            }
        }
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public void closeQuietly(Closeable... closeable) {
        closeAll(closeable);
    }
}
