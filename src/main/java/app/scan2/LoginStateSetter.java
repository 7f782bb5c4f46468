/*
 * Login-result callback that posts its Boolean into the MutableLiveData it was built with.
 * LoginRouter.checkLoginStatus gives it to the page repository's login call, so the outcome
 * reaches the observers of the LiveData that method returned.
 */
package app.scan2;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LoginStateSetter extends Lambda implements Function1 {
    public final MutableLiveData<Boolean> liveData;

    public LoginStateSetter(MutableLiveData<Boolean> liveData) {
        super(1);
        this.liveData = liveData;
    }

    @Override
    public Object invoke(Object p1) {
        // The argument must be a non-null Boolean; a null would fail when unboxed.
        setLoginValue(((Boolean) p1).booleanValue());
        return Unit.INSTANCE;
    }

    public final void setLoginValue(boolean isLoginSuccess) {
        // postValue can be called from any thread and delivers the value on the main thread.
        this.liveData.postValue(Boolean.valueOf(isLoginSuccess));
    }
}
