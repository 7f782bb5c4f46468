/*
 * Provides a single fixed int, id, that other code references.
 */
package app.ids.layout;

public final class LayoutIdHolder {
    public static final int id = 0x7f08043b;
}
