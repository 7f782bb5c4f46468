/*
 * Prints log lines to Android logcat under the tag LogKit, but only while debugEnabled is set.
 * Each entry is prefixed with the class, method, file and line of the first stack frame outside
 * the logging code, and long entries are split to fit logcat's per-entry limit. A shared static
 * instance is provided, and the aliases at the end forward to the same methods.
 */
package app.kit;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Locale;

public class LogKit extends KitBase {
    public static LogKit instance = new LogKit();

    public static LogKit getInstance() {
        return instance;
    }

    /**
     * Off by default: logError and logMessage print nothing and return an empty string until
     * setDebugEnabled(true).
     */
    public boolean debugEnabled = false;

    @Override
    public String logError(Throwable t, Object... content) {
        if (debugEnabled)
            return logStackTrace(Thread.currentThread().getStackTrace(), t, content);
        return "";
    }

    @Override
    public String logMessage(Object... content) {
        if (debugEnabled)
            return logStackTrace(Thread.currentThread().getStackTrace(), null, content);
        return "";
    }


    public final String formatMessage(Throwable t, Object... content) {
        // Arguments are joined by Arrays.toString, so ("a", 1) becomes "[a, 1]"; a throwable's
        // full stack trace follows on a new line.
        String message = content.length > 0 ? Arrays.toString(content) : "";
        if (t != null) message += "\n" + stackTraceToString(t);
        return message;
    }

    public final String logStackTrace(StackTraceElement[] stackTraces, Throwable t, Object[] content) {
        // log against the first frame outside the logger itself
        for (StackTraceElement element : stackTraces) {
            // Skips native frames, Thread and LogKit frames, and any method whose name contains
            // "log" or "access$", so a caller method such as login is passed over too.
            if (element.isNativeMethod()
                    || element.getClassName().equals(Thread.class.getName())
                    || element.getClassName().equals(LogKit.class.getName())
                    || element.getMethodName().contains("log")
                    || element.getMethodName().contains("access$")
            ) continue;

            String message = formatMessage(t, content);
            if (TextUtils.isEmpty(message)) message = " ";
            String log = String.format(Locale.US, "%s.%s(%s:%s) %s",
                    element.getClassName().substring(element.getClassName().lastIndexOf(".") + 1),
                    element.getMethodName(),
                    element.getFileName(),
                    element.getLineNumber(),
                    message);
            // Logcat truncates long entries, so text over 4000 characters is printed in pieces:
            // each newline-delimited line is cut into chunks of at most 4000 and the newline
            // itself is skipped. A 9000-character line without breaks prints as 4000, 4000 and
            // 1000.
            if (log.length() > 4000) {
                final int length = log.length();
                for (int i = 0; i < length; ) {
                    int t2 = log.indexOf('\n', i);
                    if (t2 == -1)// no more line break found
                        t2 = length;

                    for (; ; ) {
                        int n = Math.min(t2, i + 4000);
                        // Entries with a throwable go out at ERROR, the rest at INFO.
                        android.util.Log.println(t == null ? android.util.Log.INFO : android.util.Log.ERROR, "LogKit", log.substring(i, n));
                        if (n >= t2) {
                            i = n + 1;
                            break;
                        }
                        i = n;
                    }
                }
            } else {
                android.util.Log.println(t == null ? android.util.Log.INFO : android.util.Log.ERROR, "LogKit", log);
            }
            return log;
        }
        // Reached only when every frame was skipped; nothing is printed.
        return "";
    }


    public String stackTraceToString(Throwable throwable) {
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                // The trace is written to memory and decoded with the platform default charset;
                // any failure prints to stderr and yields an empty string.
                throwable.printStackTrace(new PrintStream(output));
                return output.toString();
            } finally {
                getIoKit().closeQuietly(output);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public LogKit setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        return this;
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public String error(Throwable t, Object... content) {
        return logError(t, content);
    }

    /**
     * warn and debug both log at INFO through logMessage.
     */
    public String warn(Object... content) {
        return logMessage(content);
    }

    public String debug(Object... content) {
        return logMessage(content);
    }

    public boolean isEnabled() {
        return isDebugEnabled();
    }

    public LogKit setDebug(boolean debugEnabled) {
        return setDebugEnabled(debugEnabled);
    }

    public LogKit setEnabled(boolean debugEnabled) {
        return setDebugEnabled(debugEnabled);
    }

    public String getStackTraceString(Throwable throwable) {
        return stackTraceToString(throwable);
    }
}
