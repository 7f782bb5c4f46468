/*
 * Handles the logout response. It calls refreshData on the dialog helper, sets the token-error and
 * logged-out flags on the cached account, saves it through setAccount, and opens the login screen
 * with the fragment's context. The response content is never read, so every time this callback
 * runs the account ends up flagged. The logged-out flag makes later AccountManager.syncAccount
 * calls return without a request.
 */
package app.scan2;

import android.content.Context;

import app.http.ApiResponse;

import app.base.BaseDialogFragment;

import com.gp.android.prirobex.core.AppManager;

import courier.UserInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import login.LoginData;
import login.LoginEnvelope;

public final class LogoutCallback extends Lambda implements Function1 {
    public final SubmitDialogs submitDialogs;
    public final AccountManager accountManager;
    public final BaseDialogFragment fragment;

    public LogoutCallback(SubmitDialogs submitDialogs, AccountManager accountManager, BaseDialogFragment fragment) {
        super(1);
        this.submitDialogs = submitDialogs;
        this.accountManager = accountManager;
        this.fragment = fragment;
    }

    public final void onResult(ApiResponse<LoginEnvelope<LoginData>> it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // 关闭progress
        submitDialogs.refreshData();
        final UserInfo accountInfo = accountManager.getCachedAccount();
        // need login again
        accountInfo.setLocalTokenError(true);
        accountInfo.setLocalLogout(true);
        // setAccount both saves the flags and posts the account, so observers learn of the logout
        // before the login screen opens.
        accountManager.setAccount(accountInfo);
        // 重新登录
        LoginRouter sessionTracker = AppManager.Companion.getInstance().getSessionTracker();
        Context requireContext = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "fragment.requireContext()");
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the response arrives.
        sessionTracker.openLogin(requireContext);
    }

    @Override
    public Object invoke(Object p1) {
        onResult((ApiResponse) p1);
        return Unit.INSTANCE;
    }
}
