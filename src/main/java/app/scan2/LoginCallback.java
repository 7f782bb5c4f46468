/*
 * The Function1 handed to the login request. It reads the response, shows a toast when the phone
 * clock is wrong or the login is rejected, and passes a Boolean to the caller's function. That
 * Boolean is true only when the response data reports success and the client's server-time check
 * passes.
 */
package app.scan2;

import app.http.ApiResponse;

import courier.UserInfo;

import app.ext.AppExtKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LoginCallback extends Lambda implements Function1 {
    public final HttpClient client;
    public final Function1<? super Boolean, Unit> function;

    public LoginCallback(HttpClient client, Function1<? super Boolean, Unit> function) {
        super(1);
        this.client = client;
        this.function = function;
    }

    public final void onResult(ApiResponse<UserInfo> it) {
        Intrinsics.checkNotNullParameter(it, "it");
        boolean flag = false;
        if (it.getData() != null) {
            // The clock toast also appears on a successful login, in which case flag stays false.
            if (!client.isServerTimeValid()) {
                AppExtKt.showToast("\u624B\u673A\u65F6\u95F4\u9519\u8BEF\uFF0C\u8BF7\u4FEE\u6539\u624B\u673A\u65F6\u95F4");
            }
            if (Intrinsics.areEqual(it.getData().isSuccess(), Boolean.TRUE)) {
                flag = client.isServerTimeValid();
            } else {
                AppExtKt.showToast(it.getData().getValidationMessage());
            }
        }
        // A response with null data reports false and shows no toast.
        function.invoke(flag);
    }

    @Override
    public Object invoke(Object p1) {
        // The argument is cast to ApiResponse; any other type throws ClassCastException.
        onResult((ApiResponse) p1);
        return Unit.INSTANCE;
    }
}
