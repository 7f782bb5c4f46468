package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertFalse(AppManager.getInstance().getUserInfo().getScanOperatorCode());

        toggle.performClick();
        assertTrue(toggle.isSelected());
        assertTrue(AppManager.getInstance().getUserInfo().getScanOperatorCode());

        settings.getDelegate().clearClickTimes();
        toggle.performClick();
        assertFalse(AppManager.getInstance().getUserInfo().getScanOperatorCode());
    }
}
