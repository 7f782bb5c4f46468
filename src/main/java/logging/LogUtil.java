/*
 * A static facade over android.util.Log.
 */
package logging;

import android.util.Log;

/**
 * The log library's own logging front, written to logcat.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void error(String tag, String message, Throwable throwable) {
        // Writes at error level, including the throwable's stack trace.
        Log.e(tag, message, throwable);
    }
}
