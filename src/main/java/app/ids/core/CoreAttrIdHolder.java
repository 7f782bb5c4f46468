/*
 * Exposes one int constant, id, for other code to read.
 */
package app.ids.core;

public final class CoreAttrIdHolder {
    public static final int id = 0x7f030141;
}
