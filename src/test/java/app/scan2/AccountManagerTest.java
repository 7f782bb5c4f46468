/*
 * Tests account session handling under Robolectric, with a fresh app that has logged in by account
 * before each test. Logout is driven through the Mine tab of MainActivity. It must restart into
 * the login screen with saved credentials filled in, mark the cached account logged out, and leave
 * the old token refused by the server. A request with an expired token must log in again on its
 * own and store a new token. The same request with no stored password must fail with a token error
 * and send the user to login.
 */
package app.scan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.login.LoginFragment;
import app.ui.profile.UserFragment;
import com.gp.android.prirobex.R;
import courier.UserInfo;
import home.MainFragment;
import start.Host;

/** J4 log out from the Mine page, J5 silent re-login on an expired token (and back to login when it fails). */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private AppManager app;

    @Before
    public void setUp() throws Exception {
        // freshApp runs before getInstance, so the AppManager kept in the field belongs to the new
        // app.
        Host.freshApp();
        app = AppManager.getInstance();
        // The login runs synchronously through execute and must succeed, so every test begins with
        // a cached account holding a token.
        assertTrue(app.getSettings().accountLogin("courier01", "saved-hash").execute().isSuccessful());
    }

    private static Fragment screen(MainActivity activity) {
        // The current screen is whichever fragment sits in the activity's content container.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheLoginScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.await("the main tabs", () -> screen(activity) instanceof MainFragment);
        // The token is saved now because logout clears the account; it is put back at the end to
        // prove the server dropped it.
        String token = app.getPageRepository().getCachedAccount().getLocalUdccToken();

        MainFragment main = (MainFragment) screen(activity);
        // vUser opens the Mine page, which is a child fragment of MainFragment, so it is looked up
        // in the child fragment manager.
        main.requireView().findViewById(R.id.vUser).performClick();
        Fragment[] mine = new Fragment[1];
        Host.await("the mine page", () -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) if (f instanceof UserFragment && f.getView() != null) mine[0] = f;
            return mine[0] != null;
        });
        mine[0].requireView().findViewById(R.id.logout).performClick();
        Intent[] login = new Intent[1];
        // The assignment inside the wait keeps the intent, because getNextStartedActivity consumes
        // it and is not called again.
        Host.await("the login intent", () -> (login[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(login[0].hasExtra("login"));
        // Delivering the intent to the same activity through newIntent is what swaps the login
        // fragment in.
        controller.newIntent(login[0]);
        Host.await("the login screen", () -> screen(activity) instanceof LoginFragment);
        // J3: the saved credentials are filled in (the phone after a silent re-login, which logs in by phone)
        android.view.View form = screen(activity).requireView();
        String name = Host.field(form.findViewById(R.id.userName)).getText().toString();
        assertTrue(name, name.equals("E0101") || name.equals("13800000001"));
        // The password field holds the saved hash in its tag, not as its text.
        assertEquals("saved-hash", form.findViewById(R.id.userPassword).getTag());

        UserInfo user = app.getPageRepository().getCachedAccount();
        assertTrue(user.isLocalLogout());
        assertFalse(user.isLoginValid());
        // the stand-in no longer knows the token
        user.setLocalLogout(false);
        user.setLocalTokenError(false);
        user.setLocalPassword(null);
        user.setLocalUdccToken(token);
        assertEquals(401, app.getSettings().greenKeyWordRequest().execute().getCode());
    }

    @Test
    public void expiredTokenLogsInAgainSilently() {
        UserInfo user = app.getPageRepository().getCachedAccount();
        // setAccount stores the changed user, so the next request is sent with the expired token.
        user.setLocalUdccToken("expired");
        app.getPageRepository().setAccount(user);

        // The request still succeeds because the expired token leads to a silent login and a
        // retry.
        assertTrue(app.getSettings().greenKeyWordRequest().execute().isSuccessful());
        UserInfo now = app.getPageRepository().getCachedAccount();
        assertFalse("expired".equals(now.getLocalUdccToken()));
        assertFalse(now.isLocalTokenError());
        // After the re-login the cached account holds the user code E0101, the one behind the
        // courier01 login.
        assertEquals("E0101", now.getUserCode());
    }

    @Test
    public void tokenErrorWithoutStoredPasswordSendsTheUserToLogin() throws Exception {
        // A running MainActivity is needed to receive the login intent that the failure sends.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await("the main tabs", () -> screen(activity) instanceof MainFragment);
        UserInfo user = app.getPageRepository().getCachedAccount();
        user.setLocalUdccToken("expired");
        // With no stored password a silent re-login cannot be made, so the request below fails.
        user.setLocalPassword(null);

        // The failed request returns the expiry message and marks the cached account with a token
        // error.
        assertEquals("用户信息过期，验证失败，请重新登录", app.getSettings().greenKeyWordRequest().execute().describeError());
        assertTrue(app.getPageRepository().getCachedAccount().isLocalTokenError());
        Intent[] login = new Intent[1];
        // As in the logout test, the intent that counts is the one carrying the login extra.
        Host.await("the login intent", () -> (login[0] = shadowOf(activity).getNextStartedActivity()) != null
                && login[0].hasExtra("login"));
    }
}
