/*
 * Shared singleton that accepts an int exactly when Status.forNumber returns non-null for it;
 * SettingsMessage places INSTANCE at index 6 of its schema array.
 */
package app.proto;

import s6.m3_2;

public final class StatusVerifier implements m3_2 {
    public static final m3_2 INSTANCE;

    static {
        INSTANCE = new StatusVerifier();
    }

    @Override
    public final boolean a(int grade) {
        return Status.forNumber(grade) != null;
    }
}
