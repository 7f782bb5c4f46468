package app.scan2;

import api.ApiResponse;

import courier.UserInfo;

import app.ext.AppExtKt;

import app.annotation.Unit;

import qd.Function1;

import rd.Intrinsics;
import rd.Lambda;

public final class LoginCallback extends Lambda implements Function1 {
    public final ApiClient client;
    public final Function1<? super Boolean, Unit> function;

    public LoginCallback(ApiClient client, Function1<? super Boolean, Unit> function) {
        super(1);
        this.client = client;
        this.function = function;
    }

    public final void onResult(ApiResponse<UserInfo> it) {
        Intrinsics.e(it, "it");
        boolean flag = false;
        if (it.getData() != null) {
            // The clock warning is shown whenever data arrives, even when the login itself failed.
            if (!client.isClockSynced()) {
                AppExtKt.showToast("\u624B\u673A\u65F6\u95F4\u9519\u8BEF\uFF0C\u8BF7\u4FEE\u6539\u624B\u673A\u65F6\u95F4");
            }
            if (Intrinsics.a(it.getData().getSuccess(), Boolean.TRUE)) {
                // A successful login still reports false when the clock is out of sync.
                flag = client.isClockSynced();
            } else {
                AppExtKt.showToast(it.getData().getValidationMessage());
            }
        }
        // The callback runs once per response, false when there is no data.
        function.invoke(flag);
    }

    @Override
    public Object invoke(Object p1) {
        onResult((ApiResponse) p1);
        return Unit.INSTANCE;
    }
}
