/*
 * Relays an upload outcome unchanged to a Boolean callback; uploadScanData wraps its caller's
 * block in it before handing it to uploadLogs, and a null argument would fail on unboxing.
 */
package app.scan2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ForwardCallback extends Lambda implements Function1 {
    public final Function1<Boolean, Unit> $block;

    public ForwardCallback(Function1<? super Boolean, Unit> function1) {
        super(1);
        this.$block = (Function1<Boolean, Unit>) function1;
    }

    @Override
    public Object invoke(Object obj) {
        onResult(((Boolean) obj).booleanValue());
        return Unit.INSTANCE;
    }

    public final void onResult(boolean z) {
        this.$block.invoke(Boolean.valueOf(z));
    }
}
