/*
 * Holds the signed-in courier account as a UserInfo that is loaded lazily, cached in memory, saved
 * through the app database and published to observers through a LiveData. login hashes a password
 * that differs from the stored one and passes the server response to LoginCallback. syncAccount
 * repeats the login inline with the stored credentials and replaces the account on success. logout
 * sends a logout request, and LogoutCallback then flags the cached account as logged out through
 * setAccount. setAccount replaces the cache, saves it and posts the change, so observers of
 * accountLiveData see every replacement made through it.
 */
package app.scan2;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import app.base.BaseDialogFragment;

import com.gp.android.prirobex.core.AppManager;

import courier.UserInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AccountManager {
    public final AppManager appManager;
    /**
     * Stays null until the first getCachedAccount or setAccount call, so other members read it
     * through getCachedAccount.
     */
    private UserInfo cachedAccount;
    /**
     * Updated only with postValue in setAccount, so it may be fed from any thread and observers
     * receive the value on the main thread.
     */
    public final MutableLiveData<UserInfo> accountLiveData;

    public AccountManager(AppManager appManager) {
        Intrinsics.checkNotNullParameter(appManager, "appManager");
        this.appManager = appManager;
        this.accountLiveData = new MutableLiveData<>();
    }

    /**
     * 更新登录用户
     */
    public final void syncAccount() {
        // Returns without a request when either stored credential is null or empty, or when the
        // account is flagged logged out (as LogoutCallback does).
        final UserInfo account = getCachedAccount();
        String udcc = account.getLocalUdccPhone();
        String password = account.getLocalPassword();
        if ((udcc == null || udcc.length() == 0) ||
                (password == null || password.length() == 0) ||
                account.isLocalLogout()) {
            return;
        }
        // The stored password is sent unchanged, without the hashing login applies. The result is
        // read inline from execute(), and a null body leaves the account untouched.
        final UserInfo home = (UserInfo) appManager.getSettings().accountLogin(udcc, password).execute().getData();
        // Only a successful response replaces the account. Its token-error and logout flags are
        // cleared before saving, so later syncs are not skipped.
        if (home != null && Intrinsics.areEqual(home.isSuccess(), true)) {
            home.setLocalTokenError(false);
            home.setLocalLogout(false);
            setAccount(home);
        }
    }

    /**
     * 获取当前用户
     */
    public final UserInfo getCachedAccount() {
        // Looks up the row whose column_type equals the fallback device id. This runs only while
        // nothing is cached, so repeated calls return the same instance.
        if (cachedAccount == null) {
            cachedAccount = appManager.database().queryValue(new UserInfo(), "column_type =?",
                    appManager.getFallbackDeviceId());
        }
        // Never returns null; with no stored account a fresh empty UserInfo is cached, so that the
        // token a login sets on it is seen by the requests that follow.
        if (cachedAccount == null) {
            cachedAccount = new UserInfo();
        }
        return cachedAccount;
    }

    /**
     * 个人登录
     */
    public final void login(LifecycleOwner lifecycleOwner, String account, String password, Function1<? super Boolean, Unit> function) {
        Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(function, "function");
        // 密码传参不同
        String passwordTmp = password;
        // A password equal to the stored one is sent as is. Any other value is hashed twice: first
        // sha256(p), then sha256 of the first p.length() characters of that digest followed by the
        // whole digest. For example, a 6-character password hashes digest[0..6) + digest.
        if (!TextUtils.equals(password, getCachedAccount().getLocalPassword())) {
            String res = appManager.kit().getCrypto().sha256(passwordTmp);
            Intrinsics.checkNotNullExpressionValue(res, "appManager.kit().cipher().sha(password, \"\")");
            passwordTmp = appManager.kit().getCrypto().sha256(res.substring(0, password.length()) + res);
            Intrinsics.checkNotNullExpressionValue(passwordTmp, "appManager.kit().cipher(\u2026ssword.length) + res, \"\")");
        }
        final HttpClient appApi = appManager.getSettings();
        // The request is tied to lifecycleOwner. LoginCallback converts the response into the
        // Boolean passed to function.
        appApi.accountLogin(account, passwordTmp).enqueue(lifecycleOwner, new LoginCallback(appApi, function));
    }

    /**
     * 退出登录
     */
    public final void logout(BaseDialogFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // LogoutCallback receives this same helper and calls refreshData on it when the response
        // arrives.
        final SubmitDialogs helper = appManager.createSubmitDialogs();
        helper.sendToBackend(fragment.requireActivity(), "\u9000\u51FA\u4E2D...", false);
        appManager.getSettings().logOutRequest()
                .enqueueWith(false, fragment, new LogoutCallback(helper, this, fragment));
    }

    /**
     * 设置当前用户
     */
    public final void setAccount(UserInfo info) {
        // A null info becomes an empty UserInfo, so cachedAccount stays non-null. The record is
        // saved before observers are notified.
        cachedAccount = info == null ? new UserInfo() : info;
        appManager.database().saveAll(cachedAccount);
        // 发送账户变更通知
        accountLiveData.postValue(cachedAccount);
    }

    /**
     * 当前用户
     */
    public final LiveData<UserInfo> getAccountLiveData() {
        return accountLiveData;
    }
}
