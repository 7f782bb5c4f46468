/*
 * Walks the user-data screen opened from the Mine page after a login on a device that reports a
 * scanner model. It waits for the account fields to load, copies the login to the clipboard,
 * renames the user and checks the new name in three places, then taps the user code twelve times
 * and opens the scanner screen. All steps use the one open screen instance, so the rename must
 * also refresh a page that is already showing.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import app.scan.ScanFragment;
import app.ui.profile.MineScreens;
import app.widget.FragmentDelegate;
import logview.LogViewFragment;
import scanner.ScanManager;
import start.Host;

/** J38: user data from the Mine page: copy, nickname, log viewer, scanner self-test. */
@RunWith(RobolectricTestRunner.class)
public class UserDataFragmentTest {

    /**
     * Drains every activity start recorded for the screen's activity and reports whether any of
     * them hosts a LogViewFragment, looked up in FragmentDelegate.fragments by the uuid extra.
     * Draining also discards older starts, so each call sees only the starts since the previous
     * one.
     */
    private static boolean logViewerOpened(UserDataFragment data) {
        boolean opened = false;
        for (Intent next; (next = shadowOf(data.requireActivity()).getNextStartedActivity()) != null; ) {
            // Uses |= rather than returning early, so the loop keeps consuming the whole queue.
            opened |= FragmentDelegate.fragments.get(next.getStringExtra("best_fragment_uuid")) instanceof LogViewFragment;
        }
        return opened;
    }

    @Test
    public void copiesRenamesAndOpensTheHiddenScreens() throws Exception {
        // Sets the reported model and clears ScanManager.instance, so any scanner instance built
        // later in this test is built for this model and not reused from an earlier test.
        ShadowBuild.setModel("NLS-NFT10");
        ScanManager.instance = null;
        // on a scanner device login first asks for these; the courier allows them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = MineScreens.loginToMain();
        // Opens the user-data screen as a user does, by tapping its entry on the Mine page.
        MineScreens.minePage(activity).requireView().findViewById(R.id.userData).performClick();
        UserDataFragment data = MineScreens.opened(activity, UserDataFragment.class);
        View view = data.requireView();
        // Account fields fill asynchronously, so each one is awaited instead of being read at
        // once.
        Host.await("the user", () -> MineScreens.text(view, R.id.userCodeView).equals("E0101"));
        // the site's image backup has 7 days left: the notice shows the stand-in's text
        Host.await("the notice", () -> MineScreens.text(view, R.id.noticeView).equals("注：云端图片备份剩余7天，到期后图片仅保存在本机"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.noticeView).getVisibility());

        view.findViewById(R.id.copyLoginButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the account's login into the primary clip as plain text.
        assertEquals("13800000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view.findViewById(R.id.settingsButton).performClick();
        UpdateNameFragment rename = MineScreens.opened(data.requireActivity(), UpdateNameFragment.class);
        Host.field(rename.requireView().findViewById(R.id.vtUserName)).setText("张小三");
        rename.requireView().findViewById(R.id.tvButton).performClick();
        // The rename is checked in the cached account, on the user-data page that is still open,
        // and in a fresh user-info request to the backend, so it must be sent, cached and shown.
        Host.await("the new nickname", () -> "张小三".equals(AppManager.getInstance().getPageRepository().getCachedAccount().getUserName()));
        Host.await("the nickname on the page", () -> MineScreens.text(view, R.id.userNameView).equals("张小三"));
        assertEquals("张小三", AppManager.getInstance().getSettings().userInfoRequest().execute().getData().getUserName());

        // Only the twelfth tap may open the log viewer; every tap is checked, so an opening on an
        // earlier tap also fails.
        for (int i = 1; i <= 12; i++) {
            data.getDelegate().clearClickTimes(); // taps spaced beyond the click debounce
            view.findViewById(R.id.userCodeView).performClick();
            assertEquals("log viewer after tap " + i, i == 12, logViewerOpened(data));
        }

        // On this model the scanner entry is visible, and tapping it is expected to open a
        // ScanFragment.
        assertEquals(View.VISIBLE, view.findViewById(R.id.scanDeviceView).getVisibility());
        view.findViewById(R.id.scanDeviceView).performClick();
        MineScreens.opened(data.requireActivity(), ScanFragment.class);
    }
}
