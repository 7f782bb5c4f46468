/*
 * Decides at startup whether the main activity shows the login screen or the main screen, and
 * switches between them afterwards. setupLogin waits for the app manager's initialisation
 * LiveData. checkLoginStatus then resolves a Boolean from the stored session, possibly by logging
 * in again with saved credentials, and routeByLogin puts the matching fragment into the activity's
 * content view. A finished login switches to the main fragment. openLogin restarts MainActivity
 * with a "login" extra, which handleLoginIntent turns back into the login screen. Events go
 * through getUpdateFragment, which reuses a live MainFragment when one exists.
 */
package app.scan2;

import android.content.Context;
import android.content.Intent;
import android.view.Window;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import courier.UserInfo;

import androidx.appcompat.app.AppCompatActivity;

import app.ext.AppExtKt;

import home.MainFragment;

import kotlin.jvm.internal.Intrinsics;

import app.login.LoginFragment;

import app.widget.KitFragment;

public final class LoginRouter {
    public final AppManager appManager;
    /**
     * Event name that sendAppUpdateEvent posts and isAppUpdateEvent compares against.
     */
    public final String appUpdateEvent;

    public LoginRouter(AppManager appManager) {
        Intrinsics.checkNotNullParameter(appManager, "appManager");
        this.appManager = appManager;
        this.appUpdateEvent = "event_app_update";
    }

    public final void setupLogin(MainActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AppManager appManager = this.appManager;
        appManager.hideSystemUi(activity);
        // Every value the initialisation LiveData emits starts a new login check; onAppReady does
        // not look at the value itself.
        appManager.initialize().observe(activity, ready -> onAppReady(this, activity, ready));
    }

    public static final void onAppReady(LoginRouter this$0, MainActivity activity, Boolean ready) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        // checkLoginStatus returns a new LiveData on each call. It is observed with the activity
        // as lifecycle owner, so the observer is removed when the activity is destroyed.
        this$0.checkLoginStatus(activity).observe(activity, isLogin -> routeByLogin(this$0, activity, isLogin));
    }

    public static final void routeByLogin(LoginRouter this$0, MainActivity activity, Boolean isLogin) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        // isLogin must be non-null; a null value fails here before any fragment is shown.
        Intrinsics.checkNotNullExpressionValue(isLogin, "isLogin");
        if (isLogin.booleanValue()) {
            this$0.showMainFragment(activity);
        } else {
            this$0.showLoginFragment(activity);
        }
        final Window window = activity.getWindow();
        // The background change is posted to the decor view, so it runs on a later pass of the
        // main thread rather than inside this routing call.
        window.getDecorView().post(new Runnable() {
            @Override
            public final void run() {
                LoginRouter.setWhiteBackground(window);
            }
        });
    }

    public static final void setWhiteBackground(Window window) {
        window.setBackgroundDrawableResource(R.color.white);
    }

    public final LiveData<Boolean> checkLoginStatus(final AppCompatActivity activity) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        UserInfo userInfo = this.appManager.getUserSession();
        // A valid session wins even when the local-logout flag is set; the flag only blocks
        // automatic re-login when the session is invalid.
        if (userInfo.isLoginValid()) {
            // postValue delivers later on the main thread, so the caller can attach its observer
            // to the returned LiveData before the value arrives.
            result.postValue(true);
        } else if (userInfo.isLocalLogout()) {
            result.postValue(false);
        } else {
            // try to log in again with the locally stored credentials
            String phoneRaw = AppExtKt.toNonNullString(userInfo.getLocalUdccPhone());
            String password = AppExtKt.toNonNullString(userInfo.getLocalPassword());
            // Both stored values must be non-empty after toNonNullString; otherwise no login
            // request is made and the result is false.
            if (phoneRaw.length() > 0 && password.length() > 0) {
                // LoginStateSetter posts the repository's login outcome into this same LiveData.
                this.appManager.getPageRepository().login(activity, phoneRaw, password, new LoginStateSetter(result));
            } else {
                result.postValue(false);
            }
        }
        return result;
    }

    public final void showLoginFragment(AppCompatActivity activity) {
        KitFragment fragment = new LoginFragment();
        // The callback ignores its result value and always switches to the main fragment.
        fragment.putCallbackByUuid(result -> showMainOnResult(this, activity, result));
        // Replacing android.R.id.content swaps out whatever fragment is at the activity's root,
        // using the LoginFragment class name as the tag.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, LoginFragment.class.getCanonicalName()).commit();
    }

    public static final void showMainOnResult(LoginRouter this$0, AppCompatActivity activity, Object result) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        this$0.showMainFragment(activity);
    }

    public final void showMainFragment(AppCompatActivity activity) {
        MainFragment update = getUpdateFragment();
        // The tag comes from the runtime class of the fragment, whether it was reused or newly
        // created.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, update, update.getClass().getCanonicalName()).commit();
    }

    public final void handleLoginIntent(MainActivity activity, Intent intentNew) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Only checks that the extra is present, not its value; openLogin is what sets it.
        if (intentNew != null && intentNew.hasExtra("login")) {
            showLoginFragment(activity);
        }
    }

    public final void sendAppUpdateEvent() {
        getUpdateFragment().postLiveEvent(this.appUpdateEvent);
    }

    public final boolean isAppUpdateEvent(String eventName) {
        Intrinsics.checkNotNullParameter(eventName, "text");
        return Intrinsics.areEqual(this.appUpdateEvent, eventName);
    }

    // reuses an existing main fragment if one is already alive
    public final MainFragment getUpdateFragment() {
        // The first MainFragment returned by getAllFragments wins. If there is none, a new
        // instance is returned that this method has not added to any activity, and sendEvent or
        // sendAppUpdateEvent then posts to that instance.
        for (KitFragment fragment : KitFragment.getAllFragments()) {
            if (fragment instanceof MainFragment) {
                return (MainFragment) fragment;
            }
        }
        return new MainFragment();
    }

    public final void sendEvent(int eventCode) {
        getUpdateFragment().postLiveEvent(eventCode);
    }

    public final void openLogin(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent intent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity in the task is reused and the
        // activities above it are removed, instead of a second copy being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("login", true);
        context.startActivity(intent);
    }
}
