/*
 * Shared singleton that accepts an int exactly when Level.forNumber returns non-null for it;
 * SettingsMessage places INSTANCE in its schema array.
 */
package app.proto;

import s6.m3_2;

public final class LevelVerifier implements m3_2 {
    public static final m3_2 INSTANCE;

    static {
        INSTANCE = new LevelVerifier();
    }

    @Override
    public final boolean a(int grade) {
        return Level.forNumber(grade) != null;
    }
}
