/*
 * Drives the password-change screen through its form as a user would: each case fills the three
 * fields, taps submit and reads the latest toast. The refusals come first, while the current
 * password is still the one they send as correct, so the valid change at the end cannot break
 * them. The final check rebuilds the stored value from the new password with the app's own SHA-256
 * helper and compares it with the cached account.
 */
package app.user;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.profile.MineScreens;
import start.Host;

/** J38's password change and its rules: old password checked, weak ones refused, then saved. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordFragmentTest {
    /**
     * Set once the screen is open; submit reads its view and delegate, so it must only be called
     * after that.
     */
    private UpdatePasswordFragment screen;

    /**
     * Returns the latest toast, not one this call is sure to have raised: if a tap raised none,
     * the previous message comes back, so each case must produce its own.
     */
    private String submit(String old, String fresh, String confirm) {
        View view = screen.requireView();
        Host.field(view.findViewById(R.id.vtOldPassword)).setText(old);
        Host.field(view.findViewById(R.id.vtNewPassword)).setText(fresh);
        Host.field(view.findViewById(R.id.vtNewPasswordConfirm)).setText(confirm);
        // Resets the click debounce so back-to-back submits are not dropped as double taps.
        screen.getDelegate().clearClickTimes();
        view.findViewById(R.id.tvButton).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void refusesWrongAndWeakPasswordsThenSavesAGoodOne() throws Exception {
        MainActivity activity = MineScreens.loginToMain();
        new UpdatePasswordFragment().showInContext(activity);
        screen = MineScreens.opened(activity, UpdatePasswordFragment.class);

        // The new and confirm values here are the valid pair used at the end, so only the wrong
        // old password can cause this refusal.
        assertEquals("当前密码不正确！", submit("abc999", "a1b2c3", "a1b2c3"));
        assertEquals("二次确认密码不正确！", submit("abc123", "a1b2c3", "a1b2c4"));
        // Refused even though new and confirm agree, because new equals old.
        assertEquals("新密码与当前密码一样！", submit("abc123", "abc123", "abc123"));
        // Five and nine characters are refused while the six-character password below is accepted;
        // the two six-character cases after this are refused for how letters and digits are
        // arranged, not for length.
        assertEquals("新密码不符合规范！", submit("abc123", "a1b2c", "a1b2c"));
        assertEquals("新密码不符合规范！", submit("abc123", "a1b2c3d4e", "a1b2c3d4e"));
        assertEquals("新密码不符合规范！", submit("abc123", "xyz1a2", "xyz1a2"));
        assertEquals("新密码不符合规范！", submit("abc123", "a1234b", "a1234b"));

        // The change completes asynchronously, so the test waits until the latest toast becomes
        // the success message.
        submit("abc123", "a1b2c3", "a1b2c3");
        Host.await("the change", () -> "密码修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The stored value is SHA-256 of the first six hex characters of h followed by the whole
        // of h, where h is SHA-256 of the password.
        String hash1 = AppManager.getInstance().getKit().getCrypto().sha256("a1b2c3");
        assertEquals(AppManager.getInstance().getKit().getCrypto().sha256(hash1.substring(0, 6) + hash1),
                AppManager.getInstance().getPageRepository().getCachedAccount().getLocalPassword());
    }
}
