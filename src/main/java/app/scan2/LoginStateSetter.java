package app.scan2;

import androidx.lifecycle.o_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Bridges the repository's login callback to the LiveData that checkLoginStatus returns.
 */
public final class LoginStateSetter extends Lambda implements Function1 {
    public final o_2<Boolean> liveData;

    public LoginStateSetter(o_2<Boolean> liveData) {
        super(1);
        this.liveData = liveData;
    }

    @Override
    public Object invoke(Object p1) {
        // Expects a non-null Boolean. Any other argument type fails the cast.
        setLoginValue(((Boolean) p1).booleanValue());
        return Unit.INSTANCE;
    }

    public final void setLoginValue(boolean isLoginSuccess) {
        this.liveData.l(Boolean.valueOf(isLoginSuccess));
    }
}
