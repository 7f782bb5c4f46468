/*
 * Exposes one int constant, id, as a shared value for callers.
 */
package app.ids.core;

public final class CoreStringIdHolder {
    public static final int id = 0x7f1102fb;
}
