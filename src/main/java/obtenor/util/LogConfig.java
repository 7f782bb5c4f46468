/*
 * Global mutable flags read statically; FileUtils.log checks debug before each debug message.
 */
package obtenor.util;

/**
 * Switches of the uploader: strict rethrows unexpected errors, debug prints stack traces.
 */
public final class LogConfig {
    public static boolean strict = false;
    public static boolean debug = false;

    private LogConfig() {
    }
}
