/*
 * A Function1 that accepts a Boolean and does nothing. It is the default callback that
 * syncKeywords$default substitutes, and the single INSTANCE serves every such call.
 */
package app.scan2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NoOpCallback extends Lambda implements Function1 {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    public NoOpCallback() {
        super(1);
    }

    public final void onResult(boolean success) {
    }

    @Override
    public Object invoke(Object p1) {
        onResult((Boolean) p1);
        return Unit.INSTANCE;
    }
}
