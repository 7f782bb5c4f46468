/*
 * Checks that on a fresh app the privacy notice appears, that Agree closes it and clears the
 * stored show flag, and that a second MainActivity then opens straight on login with no notice.
 * setUp calls Host.freshApp, so the flag starts at its first-start value.
 */
package app.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Host;

/** J2: the privacy notice on the first start; Agree keeps it away afterwards. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.freshApp();
    }

    /**
     * Only added fragments count, so a notice that has been removed stops matching; the close wait
     * relies on this.
     */
    static PrivacyFragment privacy(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PrivacyFragment && f.isAdded()) return (PrivacyFragment) f;
        }
        return null;
    }

    @Test
    public void agreeClosesTheNoticeForGood() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await("the privacy notice", () -> privacy(activity) != null);
        privacy(activity).requireView().findViewById(R.id.btnAgree).performClick();
        Host.await("the notice to close", () -> privacy(activity) == null);
        assertFalse(AppManager.getInstance().getDeviceInfo().getShowPrivacy());

        // A second activity reads the saved flag. Waiting for LoginFragment in the content
        // container first lets its start settle before the notice is checked to be absent.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = again.getSupportFragmentManager();
        Host.await("the login screen", () -> fm.findFragmentById(android.R.id.content) instanceof LoginFragment);
        assertNull(privacy(again));
    }
}
