/*
 * Singleton interceptor that casts the chain to g_2 and returns the f0_2 produced by calling d on
 * it, then b with the chain's i() value.
 */
package interceptor;

import ie.f0_2;
import ie.y_2;

import kotlin.jvm.internal.Intrinsics;

import oe.g_2;

public final class RequestInterceptor implements y_2 {

    /**
     * Holds no state, so one shared instance serves every chain.
     */
    public static final RequestInterceptor INSTANCE = new RequestInterceptor();

    @Override
    public f0_2 intercept(y_2.a_2 chain) {
        Intrinsics.checkNotNullParameter(chain, "chain");
        g_2 realChain = (g_2) chain;
        return g_2.d(realChain, 0, realChain.e().s(realChain), null, 0, 0, 0, 61, null).b(realChain.i());
    }
}
