/*
 * Opens user settings from the Mine page and clicks the scan operator code view twice. After each
 * click, the view's selected state and the stored user flag must agree and flip together, so the
 * setting ends where it started.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.profile.MineScreens;

/** J40: the scan-operator switch on the Mine page's settings is saved. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingFragmentTest {

    @Test
    public void switchIsSavedForTheUser() throws Exception {
        MainActivity activity = MineScreens.loginToMain();
        MineScreens.minePage(activity).requireView().findViewById(R.id.userSetting).performClick();
        UserSettingFragment settings = MineScreens.opened(activity, UserSettingFragment.class);
        View toggle = settings.requireView().findViewById(R.id.scanOperatorCode);
        boolean before = AppManager.getInstance().getUserInfo().getScanOperatorCode();
        // Before any click, the view's selected state must mirror the stored flag.
        assertEquals(before, toggle.isSelected());

        toggle.performClick();
        assertEquals(!before, toggle.isSelected());
        assertEquals(!before, AppManager.getInstance().getUserInfo().getScanOperatorCode());

        // Click times are cleared so that the second click, which follows right after the first,
        // is handled like it.
        settings.getDelegate().clearClickTimes();
        toggle.performClick();
        assertEquals(before, toggle.isSelected());
        assertEquals(before, AppManager.getInstance().getUserInfo().getScanOperatorCode());
    }
}
