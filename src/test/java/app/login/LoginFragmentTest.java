/*
 * Drives the login screen of MainActivity through its form for several accounts and checks where
 * each one lands. setUp starts a fresh app with the privacy notice turned off and saved, so the
 * first screen in the content container is LoginFragment. login fills in the account and password,
 * ticks the agreement and clicks the button. Results are read from the fragment in
 * android.R.id.content, the cached account in the page repository, the activity's started intents
 * and the latest toast.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ext.PrivacySettings;
import app.user.UpdatePasswordFragment;
import app.widget.FragmentDelegate;
import home.MainFragment;
import start.Host;

/** J3: logging in from the login screen against the stand-in's accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.freshApp();
        PrivacySettings privacy = AppManager.getInstance().getDeviceInfo();
        // The flag is saved before the activity is built, so the notice never covers the login
        // form.
        privacy.setShowPrivacy(false);
        privacy.save();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await("the login screen", () -> screen() instanceof LoginFragment);
    }

    /**
     * Whatever fragment currently sits in the content container, so a replacement after login is
     * seen here.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void login(String account, String password) {
        View view = screen().requireView();
        Host.field(view.findViewById(R.id.userName)).setText(account);
        Host.field(view.findViewById(R.id.userPassword)).setText(password);
        ((CheckBox) view.findViewById(R.id.cbAgreement)).setChecked(true);
        view.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void knownAccountOpensTheMainTabsWithItsUser() throws Exception {
        login("courier01", "abc123");
        Host.await("the main tabs", () -> screen() instanceof MainFragment);
        // The cached account after login carries user code E0101 for courier01 and reports itself
        // as logged in.
        assertEquals("E0101", AppManager.getInstance().getPageRepository().getCachedAccount().getUserCode());
        assertTrue(AppManager.getInstance().getPageRepository().getCachedAccount().isLoginValid());
    }

    @Test
    public void weakPasswordOpensThePasswordChange() throws Exception {
        login("courier02", "abc123");
        Host.await("the main tabs", () -> screen() instanceof MainFragment);
        boolean[] opened = {false};
        Host.await("the password change", () -> {
            // Drains every intent the activity has started, since the password screen need not be
            // the latest one. Each intent's "best_fragment_uuid" extra is looked up in
            // FragmentDelegate.fragments to find the fragment it shows.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // The |= keeps the flag true once any drained intent has matched, across every
                // poll of the await.
                opened[0] |= FragmentDelegate.fragments.get(next.getStringExtra("best_fragment_uuid")) instanceof UpdatePasswordFragment;
            }
            return opened[0];
        });
    }

    @Test
    public void unknownAccountShowsTheServersMessage() throws Exception {
        login("nobody", "abc123");
        // The toast must equal the server's message exactly, and the screen must still be the
        // login form afterwards.
        Host.await("the error", () -> "账号不存在或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void emptyAccountShowsTheCodesOwnMessage() throws Exception {
        login("", "abc123");
        // An empty account gets a different hint text, and the login screen stays in place.
        Host.await("the hint", () -> "请输入正确的手机或用户编号".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen() instanceof LoginFragment);
    }
}
