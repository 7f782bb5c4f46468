/*
 * Logs in and checks the Mine page header. It waits for the balance and settlement centre lines,
 * which fill in later, and then checks the name and code. Each entry row is then clicked in turn,
 * and the intent it started is matched through FragmentDelegate.fragments to the fragment class
 * expected for it. No activity is built for these screens.
 */
package app.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.AccountSettingFragment;
import app.order.OrderBillFragment;
import app.statistics.DataStatisticsFragment;
import app.transfer.RechargeFragment;
import app.transfer.TransferFragment;
import app.ui.UserSettingFragment;
import app.user.UserDataFragment;
import app.widget.FragmentDelegate;
import start.Host;

/** J37: the Mine page shows the stand-in's user, centre and balance, and each entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @Test
    public void showsTheUserAndOpensEachEntry() throws Exception {
        MainActivity activity = MineScreens.loginToMain();
        View page = MineScreens.minePage(activity).requireView();
        // The balance and the centre are waited for because they fill in after the page shows; the
        // name and code are checked at once.
        Host.await("the balance", () -> MineScreens.text(page, R.id.balance).equals("余量：500件"));
        Host.await("the settlement centre", () -> MineScreens.text(page, R.id.settlementCenter).equals("结算中心：朝阳驿站"));
        assertEquals("张三", MineScreens.text(page, R.id.userName));
        assertEquals("E0101", MineScreens.text(page, R.id.userCode));

        // Pairs of a view id and the fragment class that a click on that view must open.
        Object[][] entries = {
                {R.id.userData, UserDataFragment.class}, {R.id.accountSetting, AccountSettingFragment.class},
                {R.id.userSetting, UserSettingFragment.class}, {R.id.dataStatistics, DataStatisticsFragment.class},
                {R.id.recharge, RechargeFragment.class}, {R.id.transfer, TransferFragment.class},
                {R.id.orderBill, OrderBillFragment.class}};
        for (Object[] entry : entries) {
            page.findViewById((Integer) entry[0]).performClick();
            // Each click's intent is consumed here, so the next iteration reads only the following
            // entry's start.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A missing intent yields null, which fails the isInstance check with the entry's
            // message instead of throwing.
            Object opened = next == null ? null : FragmentDelegate.fragments.get(next.getStringExtra("best_fragment_uuid"));
            assertTrue("entry opens " + entry[1], ((Class<?>) entry[1]).isInstance(opened));
        }
    }
}
