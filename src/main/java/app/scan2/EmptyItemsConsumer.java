/*
 * No-op callback for operator lists. It checks that the list it gets is non-null and then ignores
 * it. ItemListCache uses the shared instance as the default callback when a reload needs no
 * consumer.
 */
package app.scan2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import employee.OperatorInfo;

public final class EmptyItemsConsumer extends Lambda implements Function1 {
    public static final EmptyItemsConsumer instance = new EmptyItemsConsumer();

    public EmptyItemsConsumer() {
        super(1);
    }

    @Override
    public Object invoke(Object p1) {
        onItems((List) p1);
        return Unit.INSTANCE;
    }

    public final void onItems(List<OperatorInfo> it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }
}
